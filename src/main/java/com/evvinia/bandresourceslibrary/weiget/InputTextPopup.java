/*
 * A TitledPopup whose picker is a single-line EditText; confirm passes the typed text to the
 * listener unchanged, even when it is empty.
 */
package com.evvinia.bandresourceslibrary.weiget;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

/**
 * Asks for one line of text; the listener gets it on confirm.
 */
public class InputTextPopup extends TitledPopup {

	public interface OnTextConfirmedListener {
		void onTextConfirmed(String value);
	}

	private EditText input;
	private final OnTextConfirmedListener listener;

	public InputTextPopup(Context context, String title, OnTextConfirmedListener listener) {
		super(context, title);
		this.listener = listener;
	}

	@Override
	protected View createPicker() {
		// Runs inside the base constructor, before listener is assigned, so only context can be
		// used here.
		input = new EditText(context);
		input.setSingleLine();
		return input;
	}

	@Override
	protected void onConfirm() {
		listener.onTextConfirmed(input.getText().toString());
	}
}
