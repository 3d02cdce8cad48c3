/*
 * Lets the user pick a date no later than now and, on confirm, reports it with the whole years
 * elapsed since then.
 */
package com.evvinia.bandresourceslibrary.weiget;

import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Picks a birthday; the listener gets year, month (1-12), day and the age it gives today.
 */
public class DatePickerPopup extends TitledPopup {

	public interface OnDateSelectedListener {
		void onDateSelected(int year, int month, int day, int age);
	}

	/**
	 * Assigned by createPicker while the base constructor runs; because this field has no
	 * initializer, that value is kept afterwards.
	 */
	private DatePicker picker;
	private final OnDateSelectedListener listener;

	public DatePickerPopup(Context context, String title, OnDateSelectedListener listener) {
		super(context, title);
		this.listener = listener;
		picker.setMaxDate(System.currentTimeMillis());
	}

	@Override
	protected View createPicker() {
		picker = new DatePicker(context);
		return picker;
	}

	@Override
	protected void onConfirm() {
		Calendar today = Calendar.getInstance();
		int age = today.get(Calendar.YEAR) - picker.getYear();
		// Subtracts one when today's month and day come before the picked ones; both months are
		// 0-based, so picked month 5 day 20 with today month 5 day 10 and a year gap of 30 gives
		// age 29.
		if (today.get(Calendar.MONTH) < picker.getMonth()
				|| today.get(Calendar.MONTH) == picker.getMonth() && today.get(Calendar.DAY_OF_MONTH) < picker.getDayOfMonth()) {
			age--;
		}
		listener.onDateSelected(picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth(), age);
	}
}
