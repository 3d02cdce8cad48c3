/*
 * A singleton ANCS manager that forwards incoming-call, call-log, SMS-database and third-party
 * notification events to an AncsCallback. startAncs and stopAncs register and remove the call
 * receiver and the call-log observer as a pair, guarded by ancsServiceStarted. registerObservers
 * and unregisterObservers do the same for the SMS content observer, guarded by ancsBindingPending.
 * setAncsEnabled starts or ends the handshake with TLNotificationListenerService. Posted and
 * removed notifications are filtered by preference switches and the listener's package check
 * before they reach the callback.
 */
package com.tl.tlbandlib.module.ancs;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;

import com.tl.tlbandlib.module.nfc.SharedPreferencesHelper;
import com.tl.tlbandlib.util.LogTool;

public class AncsManagerDefault extends TLAncsManager {

    /**
     * Private, so instances come only from createInstance.
     */
    private AncsManagerDefault(Context mContext, SharedPreferencesHelper preferences, AncsCallback listener) {
        super(mContext, preferences, listener);
    }

    /**
     * 工厂方法
     */
    public static boolean createInstance(@NonNull Context context,
                                         @NonNull SharedPreferencesHelper preferences,
                                         @NonNull AncsCallback listener) {
        boolean result = true;
        // Only context and listener are checked; a null preferences still yields true and is
        // stored.
        if (context == null || listener == null){
            result = false;
        } else{
            // The lock and the instance field are shared with the other TLAncsManager subclass, so
            // whichever createInstance runs first wins. Later calls still return true but keep the
            // existing instance and its original context and listener.
            synchronized (TLAncsManager.class) {
                if (instance == null) {
                    instance = new AncsManagerDefault(context, preferences, listener);
                }
            }
        }
        return result;
    }

    @Override
    public void startAncs() {
        // The guard makes repeated calls no-ops, so a second receiver or observer is never
        // registered that stopAncs could not remove.
        if (!ancsServiceStarted) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // 注册来电广播
            comingCallReceiver = new ComingCallReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PHONE_STATE");
            // The highest priority puts this receiver first when the broadcast is delivered in
            // order.
            filter.setPriority(Integer.MAX_VALUE);
            context.registerReceiver(comingCallReceiver, filter);

            // 注册通话记录ContenObserver
            callLogObserver = new CallLogObserver(new Handler(Looper.getMainLooper()));
            // notifyForDescendants is true, so changes to child URIs of callLogUri also trigger
            // the observer, whose onChange runs on the main thread through the main-looper
            // Handler.
            context.getContentResolver().registerContentObserver(callLogUri, true, callLogObserver);

            ancsServiceStarted = true;
            LogTool.LogE_DEBUG(TAG, "ancs--->registCallReceiver--->");
        }

    }


    @Override
    public void stopAncs() {
        // Unregistering only while started avoids the IllegalArgumentException Android throws for
        // a receiver that is not registered.
        if (ancsServiceStarted) {
            context.unregisterReceiver(comingCallReceiver);
            context.getContentResolver().unregisterContentObserver(callLogObserver);
            ancsServiceStarted = false;
            LogTool.LogE_DEBUG(TAG, "ancs--->unregistCallReceiver--->");
        }

    }

    @Override
    public void registerObservers() {
        // Here ancsBindingPending marks the SMS observer as registered, so paired calls register
        // it once and remove it once.
        if (!ancsBindingPending) {
            // 注册短信ContentObserver
            smsObserver = new SmsObserver(new Handler(Looper.getMainLooper()));
            context.getContentResolver().registerContentObserver(smsUri, true, smsObserver);
            ancsBindingPending = true;
            LogTool.LogE_DEBUG(TAG, "ancs--->registSmsReceiver--->");
        }
    }

    @Override
    public void unregisterObservers() {
        if (ancsBindingPending) {
            context.getContentResolver().unregisterContentObserver(smsObserver);
            ancsBindingPending = false;
            LogTool.LogE_DEBUG(TAG, "ancs--->unregistSmsReceiver--->");
        }
    }

    @Override
    public void setAncsEnabled(boolean enabled) {
        // The enable path only registers the receiver and toggles the component. serviceBound is
        // not changed here, and binding blocks a second registration while the handshake is in
        // progress.
        if (enabled && !serviceBound){
            if (!binding){
                // 开启绑定关系
                lastIntent = new Intent(context,TLNotificationListenerService.class);

                notificationReceiver = new NotificationServiceReceiver();

                IntentFilter filter = new IntentFilter();
                filter.addAction(TLNotificationListenerService.ACTION_ON_START_COMMAND);
                filter.addAction(TLNotificationListenerService.ACTION_LISTENER_CONNECTED);
                context.registerReceiver(notificationReceiver, filter);
                binding = true;

                // This does nothing unless notification access is granted. Otherwise the
                // disable/enable toggle makes the system reconnect the listener, whose
                // ACTION_LISTENER_CONNECTED broadcast reaches notificationReceiver.
                TLNotificationListenerService.toggleListenerService(context);
                LogTool.LogE_DEBUG(TAG, "ancs--->allow3rdAppNotification--->" + enabled);
            }
        } else if (!enabled && serviceBound){
            // The disable path needs serviceBound, then unregisters the receiver, unbinds
            // serviceConnection and clears both flags.
            context.unregisterReceiver(notificationReceiver);
            context.unbindService(serviceConnection);
            serviceBound = false;
            binding = false;
            LogTool.LogE_DEBUG(TAG, "ancs--->allow3rdAppNotification--->" + enabled);
        }
    }

    @Override
    public void notificationPosted(String packageName, Notification notification, StatusBarNotification[] activesNotifications) {
        LogTool.LogE_DEBUG(TAG, "ancs--->onNotificationPosted--->pkg=" + packageName + " tickerText=" + notification.tickerText);
        // Forwards only when the listener supports ANCS, the message switch is on (default true)
        // and the listener accepts the package. The count is the first element of getSmsCounts()
        // when the SMS switch is on (default false), otherwise 0.
        if (listener.isAncsSupported() && preferences.getBoolean("key_sdk_ancs_msg_switch", true) &&
                listener.onCheckAppNoticePackageName(packageName)){
            listener.onAppNoticePost(
                    packageName,
                    notification != null && notification.tickerText != null ? notification.tickerText.toString() : "",
                    preferences.getBoolean("key_sdk_ancs_sms_switch", false) ? getSmsCounts()[0] : 0
            );
        }
    }

    @Override
    public void notificationRemoved(String packageName, Notification notification, StatusBarNotification[] activesNotifications) {
        LogTool.LogE_DEBUG(TAG, "ancs--->onNotificationRemoved--->pkg=" + packageName + " tickerText=" + notification.tickerText);
        // Uses the same three filters as posting, but the callback gets no ticker text.
        if (listener.isAncsSupported() && preferences.getBoolean("key_sdk_ancs_msg_switch", true) &&
                listener.onCheckAppNoticePackageName(packageName)){
            listener.onAppNoticeRemove(
                    packageName,
                    preferences.getBoolean("key_sdk_ancs_sms_switch", false) ? getSmsCounts()[0] : 0
            );
        }
    }

}
