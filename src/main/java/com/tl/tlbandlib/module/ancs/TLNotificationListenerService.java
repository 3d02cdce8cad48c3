/*
 * A NotificationListenerService that forwards each posted or removed notification, with a fresh
 * snapshot of all active notifications, to a single NotificationCallback. A bind with
 * ACTION_INNER_APP_BIND returns a LocalBinder exposing this instance, so an in-process client can
 * call setListener. Other binds, including the system's, go to the base listener binder. Once
 * connected, the service broadcasts ACTION_LISTENER_CONNECTED to notify the managers. Static
 * helpers check whether notification access is granted and force the system to reconnect the
 * listener.
 */
package com.tl.tlbandlib.module.ancs;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.tl.tlbandlib.util.LogTool;

public class TLNotificationListenerService extends NotificationListenerService {

    private static final String TAG = "TLSDK TAG->TLNotificationListenerService";
    /**
     * Only this exact action makes onBind return the local binder instead of the system listener
     * binder.
     */
    public static final String ACTION_INNER_APP_BIND = "com.tl.tlbandsdk.module.ancs.TLNotificationListenerService.ACTION_INNER_APP_BIND";
    public static final String ACTION_ON_START_COMMAND = "com.tl.tlbandsdk.module.ancs.TLNotificationListenerService.onStartCommand";
    public static final String ACTION_LISTENER_CONNECTED = "com.tl.tlbandsdk.module.ancs.TLNotificationListenerService.onListenerConnected";

    /**
     * Null until setListener is called; events that arrive before then are logged and dropped.
     */
    private NotificationCallback listener = null;

    public static interface NotificationCallback {
        void notificationPosted(String packageName, Notification notification, StatusBarNotification[] activesNotifications);
        void notificationRemoved(String packageName, Notification notification, StatusBarNotification[] activesNotifications);
    }

    /**
     * The constructor is private, so only this service creates it. getService returns the live
     * instance, which is usable only by clients in the same process.
     */
    public static class LocalBinder extends Binder {
        TLNotificationListenerService service;
        private LocalBinder(TLNotificationListenerService service) {
            this.service = service;
        }
        public TLNotificationListenerService getService()
        {
            return service;
        }
    }

    public void setListener(NotificationCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate() {
        LogTool.LogE_DEBUG(TAG, "onCreate--->");
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogTool.LogE_DEBUG(TAG, "onBind--->" + intent.getPackage() + " " + intent.getAction());
        if (intent == null) {
            return super.onBind(intent);
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return super.onBind(intent);
        }

        // A null, empty or different action falls back to super.onBind, which the system needs in
        // order to connect the listener.
        if (action.equals(ACTION_INNER_APP_BIND)) {
            return new LocalBinder(this);
        }

        return super.onBind(intent);
    }

    @Override
    public void onListenerConnected() {
        LogTool.LogE_DEBUG(TAG, "onListenerConnected--->");
        super.onListenerConnected();
        // Sent after super so receivers registered by the managers' setAncsEnabled or
        // registerObservers learn that the listener is live.
        sendBroadcast(new Intent(ACTION_LISTENER_CONNECTED));
    }

    @Override
    public void onListenerHintsChanged(int hints) {
        LogTool.LogE_DEBUG(TAG, "onListenerHintsChanged--->");
        super.onListenerHintsChanged(hints);
    }

    @Override
    public void onListenerDisconnected() {
        LogTool.LogE_DEBUG(TAG, "onListenerDisconnected--->");
        super.onListenerDisconnected();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogTool.LogI(TAG, "onStartCommand--->");
        // If the process is killed after this returns, the system restarts the service and
        // redelivers the last intent.
        return START_REDELIVER_INTENT;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogTool.LogI(TAG, "onUnbind--->" + intent.getPackage() + " " + intent.getAction());
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        LogTool.LogE_DEBUG(TAG, "onDestroy--->");
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
        // A null notification is ignored.
        if (sbn != null){
            LogTool.LogE_DEBUG(TAG, "onNotificationPosted--->" + sbn.getPackageName());
            if(listener != null && listener instanceof NotificationCallback) {
                // getActiveNotifications() is queried on every event. AncsManagerSms counts the
                // SMS app's entries from this array.
                listener.notificationPosted(sbn.getPackageName(), sbn.getNotification(), getActiveNotifications());
            }
        }

    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
        if (sbn != null){
            LogTool.LogE_DEBUG(TAG, "onNotificationRemoved--->" + sbn.getPackageName());
            if(listener != null && listener instanceof NotificationCallback) {
                listener.notificationRemoved(sbn.getPackageName(), sbn.getNotification(), getActiveNotifications());
            }
        }

    }

    /**
     * 是否获取系统通知权限
     */
    public static boolean isListenerServiceEnabled(Context context){
        boolean result = false;
        // NotificationManagerCompat lists the packages granted notification access, and the result
        // is true only when this app's package is among them.
        if (NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName())){
            LogTool.LogE_DEBUG(TAG, "isNotificationListenerServiceEnabled--->" + true);
            result = true;
        } else{
            LogTool.LogE_DEBUG(TAG, "isNotificationListenerServiceEnabled--->" + false);
        }

        return result;
    }

    /**
     * 先禁用再启用通知监听服务组件
     */
    public static void toggleListenerService(Context context) {
        // Without notification access this does nothing. DONT_KILL_APP keeps the process alive
        // through both component-state changes, and the disable/enable pair makes the system
        // re-register the listener, which leads to onListenerConnected.
        if (isListenerServiceEnabled(context.getApplicationContext())){
            PackageManager pm = context.getPackageManager();
            pm.setComponentEnabledSetting(new ComponentName(context, TLNotificationListenerService.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);

            pm.setComponentEnabledSetting(new ComponentName(context, TLNotificationListenerService.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
            LogTool.LogE_DEBUG(TAG, "toggleNotificationListenerService--->");
        }

    }
}
