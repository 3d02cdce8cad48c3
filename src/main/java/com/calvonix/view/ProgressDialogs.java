/*
 * Builds spinner progress dialogs that report their life cycle to a ProgressListener. Showing the
 * dialog starts a background thread that calls onStart and waits one second. It then posts
 * onCancel if the dialog was closed meanwhile, or onFinish otherwise, and finally dismisses it.
 */
package com.calvonix.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

public class ProgressDialogs {

	public static ProgressDialog createProgressDialog(Context context, String message, ProgressListener listener) {

		TrackingProgressDialog progress = new TrackingProgressDialog(context, listener);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The back button can cancel the dialog but outside taps cannot. A cancel before the
		// second has passed is what turns the outcome into onCancel.
		progress.setCancelable(true);
		progress.setCanceledOnTouchOutside(false);
		progress.setMessage(message);

		return progress;
	}

	public static interface ProgressListener {
		public void onStart(ProgressDialog progress);

		public void onError(ProgressDialog progress, Exception e);

		public void onCancel(ProgressDialog progress);

		public void onFinish(ProgressDialog progress);
	}

	public static class TrackingProgressDialog extends ProgressDialog {
		private ProgressListener listener;
		private Handler mainHandler;
		private TrackingProgressDialog self = this;

		public TrackingProgressDialog(Context context, ProgressListener listener) {
			super(context);
			this.listener = listener;
			// Bound to the looper of the thread that builds the dialog, which is where onError,
			// onCancel and onFinish are delivered.
			this.mainHandler = new Handler();
		}

		@Override
		public void show() {
			try {
				super.show();
			} catch (Throwable e) {
				e.printStackTrace();
				// If the window cannot be shown, a Throwable that is not an Exception is wrapped
				// so onError still receives an Exception. No thread is started in that case.
				if (listener != null) listener.onError(this, e instanceof Exception ? (Exception) e : new Exception(e));
				return;
			}
			startCallbackThread();
		}

		private void startCallbackThread() {
			Thread t = new Thread() {
				@Override
				public void run() {
					try {
						// onStart runs on the background thread, not through mainHandler.
						if (listener != null) listener.onStart(TrackingProgressDialog.this);

						Thread.sleep(1000);
					} catch (final Exception e) {

						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null) listener.onError(TrackingProgressDialog.this, e);
							}
						});
					} finally {
						if (!self.isShowing()) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									try {
										if (listener != null) listener.onCancel(TrackingProgressDialog.this);
									} catch (Throwable e) {
										e.printStackTrace();
									}
								}
							});
						} else {
							mainHandler.post(new Runnable() {

								@Override
								public void run() {
									try {
										if (listener != null) listener.onFinish(TrackingProgressDialog.this);
									} catch (Throwable e) {
										e.printStackTrace();
									}
								}
							});
						}
						TrackingProgressDialog.this.dismiss();
					}
				}
			};

			t.start();
		}
	}
}
