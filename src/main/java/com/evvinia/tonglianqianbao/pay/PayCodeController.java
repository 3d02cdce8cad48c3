package com.evvinia.tonglianqianbao.pay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evvinia.tonglianqianbao.activity.account.FaceVerificationActivity;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.dratania.ofa.utils.ObjectUtils;

/**
 * The risk step of a payment, run on the answer of an order or pay apply (PayParams): with no check
 * asked the payment goes on (PayCallback.onPaySuccess); a face check is confirmed by the user, done in
 * FaceVerificationActivity, and its result comes back through payHandler: passed, the caller submits
 * again (onRepay); otherwise onPayFailure.
 */
public class PayCodeController {

	/** FaceVerificationResult sends the face check's SBZT here: 0 passed, 1 pending, 2 failed. */
	public static final Handler payHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			PayCodeController controller = waiting;
			waiting = null;
			if (controller != null) {
				if (msg.what == 0) {
					controller.callback.onRepay();
				} else {
					controller.callback.onPayFailure();
				}
			}
		}
	};

	private static PayCodeController waiting;

	private final BaseActivity activity;
	private final PayCallback callback;

	public PayCodeController(BaseActivity activity, PayCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void startPay(PayParams params) {
		if (!params.needsFaceCheck()) {
			callback.onPaySuccess();
			return;
		}
		String hint = ObjectUtils.isEmpty(params.hint) ? "为保障您的资金安全，本次支付需要进行人脸识别验证" : params.hint;
		new CustomDialog(activity).showDoubleButtonWithTitles("", "", hint, "取消", "去验证",
				new CustomDialog.DoubleButtonListener() {
					@Override
					public void onRightBtnListener() {
						waiting = PayCodeController.this;
						FaceVerificationActivity.start(activity, PayCodeController.class.getSimpleName());
					}

					@Override
					public void onLeftBtnListener() {
						callback.onPayFailure();
					}
				});
	}
}
