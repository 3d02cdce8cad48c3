package com.evvinia.bandresourceslibrary.weiget;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

/**
 * Picks one of the options (each shown with the suffix); the listener gets its index.
 */
public class OptionPickerPopup<T> extends TitledPopup {

	public interface OnItemSelectedListener {
		void onItemSelected(int index);
	}

	private NumberPicker picker;
	private final OnItemSelectedListener listener;

	public OptionPickerPopup(Context context, String title, T[] options, String suffix, OnItemSelectedListener listener) {
		super(context, title);
		this.listener = listener;
		String[] labels = new String[options.length];
		for (int i = 0; i < options.length; i++) {
			labels[i] = options[i] + suffix;
		}
		picker.setMinValue(0);
		picker.setMaxValue(labels.length - 1);
		picker.setDisplayedValues(labels);
	}

	@Override
	protected View createPicker() {
		picker = new NumberPicker(context);
		return picker;
	}

	@Override
	protected void onConfirm() {
		listener.onItemSelected(picker.getValue());
	}

	/** Shows the picker on the option at index. */
	public void show(View anchor, int index) {
		picker.setValue(index);
		show(anchor);
	}
}
