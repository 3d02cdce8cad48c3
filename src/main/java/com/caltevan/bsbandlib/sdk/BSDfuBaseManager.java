/*
 * Base for firmware-update managers: it holds the context, firmware file, BLE core and caller's
 * listener, and leaves init, startDfu and release to a subclass. OnDfuManagerListener is the
 * contract through which status changes, percent progress and error codes reach the caller.
 */
package com.caltevan.bsbandlib.sdk;

import android.content.Context;

import java.io.File;

public abstract class BSDfuBaseManager {
	protected final String tag = this.getClass().getSimpleName();
	protected Context context;
	protected BSBandCore bleCore;
	protected File firmwareFile;
	protected OnDfuManagerListener listener;

	protected BSDfuBaseManager(Context context) {
		this(context, null);
	}

	protected BSDfuBaseManager(Context context, File firmwareFile) {
		this.context = context;
		this.firmwareFile = firmwareFile;
		// init runs inside this constructor, before the subclass's field initializers and
		// constructor body, so an override can use context and firmwareFile but not the subclass's
		// own fields.
		init();
	}

	protected abstract void init();

	protected abstract boolean startDfu(OnDfuManagerListener listener);

	protected abstract void release();

	public interface OnDfuManagerListener {
		enum EnumDfuErr {
			DFU_ERR_SDK_IS_DESTROIED("SDK is destroied !"),
			DFU_ERR_CAN_NOT_FIND_DEVICE("Can't find device !"),
			DFU_ERR_FILE_IS_WRONG("Firmware file is wrong !"),
			DFU_ERR_DFU_ERROR("Occur ERROR during installing !"),
			DFU_ERR_DFU_PROTOCOL_ERROR("get DFU protocol error !"),
			DFU_ERR_DFU_TRANSMIT_TIMEOUT("transmit timeout!"),
			DFU_ERR_NO_MORE_SPACE("device has no more space !");

			private String errMsg;
			private EnumDfuErr(String errMsg){
				this.errMsg = errMsg;
			}

			public String getErrMsg() {
				return errMsg;
			}

			public void setErrMsg(String errMsg) {
				this.errMsg = errMsg;
			}
		}

		enum EnumDfuStatus {
			DFU_STATUS_PREPARING,
			DFU_STATUS_START_SETUP,
			DFU_STATUS_SETUP_FINISH
		}

		void onDfuOccurError(EnumDfuErr errorCode);
		void onDfuStatusChanged(EnumDfuStatus status);
		void onDfuProgress(int percent);
	}
}
