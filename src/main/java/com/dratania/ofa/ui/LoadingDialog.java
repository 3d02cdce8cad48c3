/*
 * Shows a dialog built in code, with a spinner above a single-line message, inside a centred
 * square box SIZE dp on a side. The constructor builds the views and then sets them as the
 * content. Both setTitle overloads write to the message view instead of the window title, so a
 * caller changes the shown text through setTitle.
 */
package com.dratania.ofa.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dratania.ofa.utils.DensityUtils;

/**
 *  加载页面
 * 
 *  
 */
@SuppressLint("InlinedApi")
public class LoadingDialog extends Dialog {

	private View layout;

	private static final int SIZE = 125;
	
	
	private Context context;

	/**
	 * Construct the dialog
	 * 
	 */
	public LoadingDialog(Context context) {
		super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
		this.context = context;
		// Must run before setContentView and any setTitle call, since it assigns both layout and
		// messageView.
		buildContent();

		LinearLayout.LayoutParams params = createContainerParams();
		setContentView(layout, params);
	}

	private LinearLayout.LayoutParams createContainerParams() {
		// SIZE is in dp and converted to pixels, so the box keeps its physical size across screen
		// densities.
		int size = DensityUtils.dpToPx(context, SIZE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.gravity = Gravity.CENTER;
		return params;
	}

	private LinearLayout.LayoutParams createTextParams() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// The 10 dp gap on the left, right and top sets the message apart from the spinner above
		// it and from the box edges.
		int padding = DensityUtils.dpToPx(context, 10);
		params.leftMargin = padding;
		params.rightMargin = padding;
		params.topMargin = padding;
		return params;
	}

	private TextView messageView;

	// Builds the content of the dialog.
	private void buildContent() {
        LinearLayout layout = new LinearLayout(context);  
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        
        ProgressBar progressBar = new ProgressBar(context);
        layout.addView(progressBar,0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        
        messageView = new TextView(context);
        messageView.setTextSize(14);
		messageView.setTextColor(Color.WHITE);
		messageView.setSingleLine(true);
		// With a single line, text too long for the box is cut at the end with an ellipsis instead
		// of wrapping.
		messageView.setEllipsize(TextUtils.TruncateAt.END);
		messageView.setText("请稍等...");
        layout.addView(messageView,1, createTextParams());
		this.layout = layout;
	}

	/**
	 * @see android.app.Dialog#setTitle(java.lang.CharSequence)
	 */
	@Override
	public void setTitle(CharSequence title) {
		messageView.setText(title);
	}

	/**
	 * @see android.app.Dialog#setTitle(int)
	 */
	@Override
	public void setTitle(int titleId) {
		// Resolves the string resource first, so the message view always receives plain text.
		messageView.setText(this.getContext().getString(titleId));
	}

}
