/*
 * Masks a text view's content by showing every character as the first character of the given mask,
 * keeping the original length so cursor and selection positions still line up.
 */
package com.evvinia.tonglianqianbao.common.password;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

public class MaskTransformationMethod extends PasswordTransformationMethod {
	String mask = "";
	public MaskTransformationMethod(String mask) {
		this.mask = mask;
	}
	@Override
	public CharSequence getTransformation(CharSequence source, View view) {
		return new MaskedText(source);
	}
	/**
	 * Wraps the source text: length and sub-ranges follow it, while every charAt returns the mask.
	 */
	private class MaskedText implements CharSequence {
		private CharSequence source;
		public MaskedText(CharSequence source) {
			this.source = source;
		}
		public int length() {
			return source.length();
		}
		public char charAt(int index) {
			return mask.charAt(0);
		}
		public CharSequence subSequence(int start, int end) {
			return new MaskedText(source.subSequence(start, end));
		}
	}
}
