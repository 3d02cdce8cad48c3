/*
 * Announces each dispatched crash record as a broadcast limited to the app's own package, carrying
 * the record in the data extra.
 */
package com.dratania.ofa.clog.core.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dratania.ofa.clog.core.ClogDispatchException;
import com.dratania.ofa.clog.core.ClogListener;
import com.dratania.ofa.clog.core.CrachInfo;

/**
 * 日志 广播发送器 <br>
 * CATEGORY ：com.boc.bocop<br>
 * ACTION ： clog_send_bocop_crach_info <br>
 * EXTRA_DATA ： CrachInfo 类型数据 <br>
 */
public class BroadcastCrachSender implements ClogListener {
	public static final String CATEGORY = "com.boc.bocop";
	public static final String ACTION = "clog_send_bocop_crach_info";
	public static final String EXTRA_DATA = "data";

	private Context context;

	public BroadcastCrachSender(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void onDispatch(CrachInfo crachInfo) throws ClogDispatchException {
		Intent intent = new Intent();
		intent.addCategory(CATEGORY);
		intent.setAction(ACTION);
		// setPackage limits delivery to receivers inside this app.
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_DATA, crachInfo);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// setFlags replaces every flag set so far, including the one added above, which is why the
		// new-task flag is added again afterwards.
		if (Build.VERSION.SDK_INT >= 12) {
			intent.setFlags(32);
		}
		// 必须设置
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.sendBroadcast(intent);

	}

}
