/*
 * Base for full-width pickers shown at the bottom of the window: a title, whatever view the
 * subclass's createPicker returns, and an OK button that calls onConfirm. The popup does not
 * dismiss itself on confirm; that is left to onConfirm or the caller.
 */
package com.evvinia.bandresourceslibrary.weiget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Base of the band screens' bottom pickers: a title, the picker and a confirm button.
 */
abstract class TitledPopup extends PopupWindow {

	protected final Context context;

	TitledPopup(Context context, String title) {
		super(context);
		// context is stored before createPicker runs, so subclasses may use it there; their own
		// fields and constructor arguments are not yet set at that point.
		this.context = context;
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);
		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(18);
		content.addView(titleView);
		content.addView(createPicker());
		Button confirm = new Button(context);
		confirm.setText(android.R.string.ok);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onConfirm();
			}
		});
		content.addView(confirm);
		setContentView(content);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	protected abstract View createPicker();

	protected abstract void onConfirm();

	public void show(View anchor) {
		showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}
}
