/*
 * Builds the dialog's view in code: the apply button on top and, below it, a row with the
 * agreement check box and its link text. Each of the three widgets forwards its event to the one
 * OnActionListener. That field is read when the event fires, so the listener may be set after
 * construction or replaced, and with none set the events are dropped. The dialog keeps no state of
 * its own, and the apply click is reported whether or not the box is checked.
 */
package com.evvinia.bandresourceslibrary.weiget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Offers applying for the partner bank's card: an apply button, the agreement link and its
 * check box, each reported to the listener.
 */
public class CardApplyDialog extends Dialog {

	public interface OnActionListener {
		void onApplyClick(View v);

		void onCheckChanged(boolean isChecked);

		void onLinkClick(View v);
	}

	private OnActionListener listener;

	public CardApplyDialog(Context context, int themeResId) {
		super(context, themeResId);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		// 16 dp turned into whole pixels by the screen density, so density 2.75 gives 44 px.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		content.setPadding(pad, pad, pad, pad);
		CheckBox agree = new CheckBox(context);
		agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (listener != null) {
					listener.onCheckChanged(isChecked);
				}
			}
		});
		TextView link = new TextView(context);
		link.setText("《用户协议》");
		link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onLinkClick(v);
				}
			}
		});
		LinearLayout agreement = new LinearLayout(context);
		agreement.addView(agree);
		agreement.addView(link);
		Button apply = new Button(context);
		apply.setText("立即申请");
		apply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onApplyClick(v);
				}
			}
		});
		content.addView(apply);
		content.addView(agreement);
		setContentView(content);
	}

	public void setOnActionListener(OnActionListener listener) {
		this.listener = listener;
	}
}
