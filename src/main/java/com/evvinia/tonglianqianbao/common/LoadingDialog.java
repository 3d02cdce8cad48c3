/*
 * A loading dialog that shows a progress layout, starts its frame animation, and can't be closed
 * by the back key or by touching outside it.
 */
package com.evvinia.tonglianqianbao.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.evvinia.tonglianqianbao.R;

/**
 * 对话框加载方式
 * 
 */
public class LoadingDialog extends AlertDialog {
	private Context context = null;
	private ImageView loadingView;

	public LoadingDialog(Context ctx, int theme) {
		super(ctx);
		this.context = ctx;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_progress);
		// The image's drawable must be an AnimationDrawable, or the cast below throws.
		loadingView = this.findViewById(R.id.iv_loading_point);
		// 载入加载动画
		((AnimationDrawable) loadingView.getDrawable()).start();
		// Closes the dialog if cancel() is called from code.
		this.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				dismiss();
			}
		});
		// Turning off both kinds of cancel leaves dismiss() as the only way to close the dialog.
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
	}

	@Override
	public void show() {

		// An exception from showing is printed and swallowed, so callers never see it.
		try {
			super.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();

	}
}
