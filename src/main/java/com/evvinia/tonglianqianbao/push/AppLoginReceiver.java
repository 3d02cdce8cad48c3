/*
 * Receives broadcasts addressed to this receiver; onReceive does no work and ignores them.
 */
package com.evvinia.tonglianqianbao.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppLoginReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
