package com.minofen.finance.web;

import android.content.Intent;

public interface ActivityResultCallback {
	/**
	 * 当Activity收到onActivityResult会调用此方法
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	void onResult(int requestCode, int resultCode, Intent data);
}
