/*
 * Forwards phone-state broadcasts, call-log changes and notification-listener events to an
 * AncsCallback, treating notifications from one configured package as SMS. A static factory stores
 * one shared instance in the base class's static field and records that package. startAncs and
 * stopAncs manage the call receiver and call-log observer. registerObservers and
 * setAncsEnabled(true) start the listener-service bind, and unregisterObservers and
 * setAncsEnabled(false) tear it down once serviceBound is true. The posted and removed handlers
 * count active notifications from the SMS package and route each event to either the SMS callbacks
 * or the generic app-notice callbacks.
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
import android.text.TextUtils;

import com.tl.tlbandlib.module.nfc.SharedPreferencesHelper;
import com.tl.tlbandlib.util.LogTool;

public class AncsManagerSms extends TLAncsManager {

    /**
     * Static and shared by every caller. An empty value means no notification counts as SMS, so
     * every count stays zero and the SMS branches never run.
     */
    private static String smsPackage = "";

    private AncsManagerSms(Context mContext, SharedPreferencesHelper preferences, AncsCallback listener) {
        super(mContext, preferences, listener);
    }

    /**
     * 工厂方法
     */
    public static boolean createInstance(@NonNull Context context,
                                         @NonNull SharedPreferencesHelper preferences,
                                         String packageName,
                                         @NonNull AncsCallback listener) {
        // Only a null context or listener makes this return false; preferences is passed to the
        // constructor without a check.
        boolean result = true;
        if (context == null || listener == null){
            result = false;
        } else{
            // Locks on the base class so that concurrent callers cannot create two instances. An
            // existing instance, of whatever subclass, is kept rather than replaced.
            synchronized (TLAncsManager.class) {
                if (instance == null) {
                    instance = new AncsManagerSms(context, preferences, listener);
                }
            }

            // Runs outside the lock and on every successful call, so a later call changes the SMS
            // package even when it creates no instance.
            smsPackage = packageName;
        }
        return result;
    }

    @Override
    public void startAncs() {
        // The flag makes repeated start calls no-ops, which keeps the receiver and observer from
        // being registered twice.
        if (!ancsServiceStarted) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // 注册来电广播
            comingCallReceiver = new ComingCallReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PHONE_STATE");
            // The maximum priority puts this receiver first among receivers of ordered broadcasts
            // for this action.
            filter.setPriority(Integer.MAX_VALUE);
            context.registerReceiver(comingCallReceiver, filter);

            // 注册通话记录ContenObserver
            callLogObserver = new CallLogObserver(new Handler(Looper.getMainLooper()));
            // Passing true also reports changes to URIs beneath callLogUri.
            context.getContentResolver().registerContentObserver(callLogUri, true, callLogObserver);

            ancsServiceStarted = true;
        }
    }

    @Override
    public void stopAncs() {
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // the flag keeps a stop without a start from reaching these calls.
        if (ancsServiceStarted) {
            context.unregisterReceiver(comingCallReceiver);
            context.getContentResolver().unregisterContentObserver(callLogObserver);
            ancsServiceStarted = false;
        }
    }

    @Override
    public void registerObservers() {
        // In this variant, registering observers means starting the listener bind. It runs only
        // when the service is not yet bound and no bind is pending.
        if (!serviceBound && !binding) {
            //开启绑定
            lastIntent = new Intent(context, TLNotificationListenerService.class);
            notificationReceiver = new NotificationServiceReceiver();

            IntentFilter filter = new IntentFilter();
            filter.addAction(TLNotificationListenerService.ACTION_ON_START_COMMAND);
            filter.addAction(TLNotificationListenerService.ACTION_LISTENER_CONNECTED);
            context.registerReceiver(notificationReceiver, filter);
            TLNotificationListenerService.toggleListenerService(context);

            // The binding flag blocks a second bind attempt until serviceBound is set. While only
            // binding is true, unregisterObservers does nothing.
            binding = true;
            LogTool.LogI(TAG, "registSmsReceiver--->startService-->");
            ancsBindingPending = true;
        }
    }

    @Override
    public void unregisterObservers() {
        // Clears both flags together so that the next registerObservers or setAncsEnabled(true)
        // call can start a new bind.
        if (serviceBound) {
            context.unregisterReceiver(notificationReceiver);
            context.unbindService(serviceConnection);
            serviceBound = false;
            binding = false;
            LogTool.LogI(TAG, "registSmsReceiver--->stopService-->");
        }
    }

    @Override
    public void setAncsEnabled(boolean enabled) {
        // Merges the register and unregister paths. Enabling does nothing while bound or binding,
        // and disabling does nothing unless bound.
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

                TLNotificationListenerService.toggleListenerService(context);
                LogTool.LogI(TAG, "toggle Service--->");
            }
        } else if (!enabled && serviceBound){
            context.unregisterReceiver(notificationReceiver);
            context.unbindService(serviceConnection);
            serviceBound = false;
            binding = false;
            LogTool.LogI(TAG, "unbind Service--->");
        }
    }

    @Override
    public void notificationPosted(String packageName, Notification notification, StatusBarNotification[] activesNotifications) {
        LogTool.LogI(TAG, "onNotificationPosted--->pkg=" + packageName + " tickerText=" + notification.tickerText);
        // The general message switch defaults to on, but the SMS switch checked below defaults to
        // off.
        if (listener.isAncsSupported() && preferences.getBoolean("key_sdk_ancs_msg_switch", true)){
            // Counts the active notifications whose package equals smsPackage. For example, three
            // active entries with two from the SMS package give smsCount 2, and a null or empty
            // array gives 0.
            int smsCount = 0;
            if (activesNotifications != null && activesNotifications.length > 0){
                for(StatusBarNotification t : activesNotifications){
                    if (TextUtils.isEmpty(smsPackage) || TextUtils.isEmpty(t.getPackageName())){
                        continue;
                    }
                    if (smsPackage.equals(t.getPackageName())){
                        smsCount += 1;
                    }
                }
            }
            // The SMS route needs the SMS switch and an exact package match. Otherwise the
            // listener decides through onCheckAppNoticePackageName, and the same smsCount is
            // passed either way.
            if (preferences.getBoolean("key_sdk_ancs_sms_switch", false) &&
                    !TextUtils.isEmpty(smsPackage) && !TextUtils.isEmpty(packageName) && smsPackage.equals(packageName)){
                listener.onRecvNewSms(smsCount);
            } else if (listener.onCheckAppNoticePackageName(packageName)){
                // A missing notification or ticker text is sent as an empty string.
                listener.onAppNoticePost(packageName, notification != null && notification.tickerText != null ? notification.tickerText.toString() : "", smsCount);
            }
        }
    }

    @Override
    public void notificationRemoved(String packageName, Notification notification, StatusBarNotification[] activesNotifications) {
        LogTool.LogI(TAG, "onNotificationRemoved--->pkg=" + packageName + " tickerText=" + notification.tickerText);
        if (listener.isAncsSupported() && preferences.getBoolean("key_sdk_ancs_msg_switch", true)){
            // Same counting as in notificationPosted, here taken over the notifications still
            // active after the removal.
            int smsCount = 0;
            if (activesNotifications != null && activesNotifications.length > 0){
                for(StatusBarNotification t : activesNotifications){
                    if (TextUtils.isEmpty(smsPackage) || TextUtils.isEmpty(t.getPackageName())){
                        continue;
                    }
                    if (smsPackage.equals(t.getPackageName())){
                        smsCount += 1;
                    }
                }
            }
            if (preferences.getBoolean("key_sdk_ancs_sms_switch", false) &&
                    !TextUtils.isEmpty(smsPackage) && !TextUtils.isEmpty(packageName) &&
                    smsPackage.equals(packageName)){
                // Removal reports the updated SMS count through onSmsBoxChanged rather than
                // onRecvNewSms, and app notices report through onAppNoticeRemove without text.
                listener.onSmsBoxChanged(smsCount);
            } else if (listener.onCheckAppNoticePackageName(packageName)){
                listener.onAppNoticeRemove(packageName, smsCount);
            }
        }
    }
}
