package com.evvinia.tonglianqianbao.pay;

/**
 * What PayCodeController reports after the risk step of a payment: onPaySuccess when no (more)
 * check is needed, onRepay when a check was passed and the order is to be submitted again,
 * onPayFailure when the check failed or was given up.
 */
public interface PayCallback {

	void onPaySuccess();

	/** A caller with nothing to submit again goes on as paid. */
	default void onRepay() {
		onPaySuccess();
	}

	default void onPayFailure() {
	}
}
