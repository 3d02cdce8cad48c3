/*
 * A dialog built in code with a centred spinner over a message line; showMessage swaps the text
 * and the cancel rule and shows the dialog if it is hidden.
 */
package com.evvinia.bandresourceslibrary.weiget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small dialog with a spinner and a message, shown while the band screens wait.
 */
public class LoadingDialog extends Dialog {

	private final TextView messageView;

	public LoadingDialog(Context context, int themeResId, boolean cancelable) {
		super(context, themeResId);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);
		// 20 dp converted to whole pixels, so density 2 gives 40 px.
		int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
		content.setPadding(pad, pad, pad, pad);
		content.addView(new ProgressBar(context));
		messageView = new TextView(context);
		content.addView(messageView);
		setContentView(content);
		setCancelable(cancelable);
	}

	public void showMessage(String message, boolean cancelable) {
		messageView.setText(message);
		setCancelable(cancelable);
		// Calling showMessage while the dialog is up only updates it, so one instance can follow
		// several steps.
		if (!isShowing()) {
			show();
		}
	}
}
