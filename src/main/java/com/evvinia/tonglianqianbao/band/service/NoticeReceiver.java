/*
 * Turns phone events into starts of NoticeService. An incoming SMS broadcast starts the service
 * with msg_notice at once. Any other action except NEW_OUTGOING_CALL registers a call-state
 * listener that starts the service with call_notice while the phone rings and with stop_notice
 * once the call goes off hook. The listener and the intent are fields, and the listener uses the
 * context saved by the latest onReceive.
 */
package com.evvinia.tonglianqianbao.band.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class NoticeReceiver extends BroadcastReceiver {
    /**
     * Saved in onReceive because the listener fires later, after onReceive has returned.
     */
    private Context context;
    private Intent serviceIntent;
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            serviceIntent = new Intent(context, NoticeService.class);
            // For the idle state and any other state no extra is set, but the service is still
            // started, and NoticeService then matches none of its notice types.
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    serviceIntent.putExtra("notice_type", "call_notice");
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    serviceIntent.putExtra("notice_type", "stop_notice");
                    break;
            }
            context.startService(serviceIntent);
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // Outgoing-call broadcasts are ignored completely.
        if (!TextUtils.equals(intent.getAction(), "android.intent.action.NEW_OUTGOING_CALL")) {
            if (TextUtils.equals(intent.getAction(), "android.provider.Telephony.SMS_RECEIVED")) {
                serviceIntent = new Intent(context, NoticeService.class);
                serviceIntent.putExtra("notice_type", "msg_notice");
                context.startService(serviceIntent);
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }
    }
}
