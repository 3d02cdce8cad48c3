package com.tl.tlbandlib.module.ancs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tl.tlbandlib.module.nfc.SharedPreferencesHelper;
import com.tl.tlbandlib.util.LogTool;

/**
 * Base of the ANCS managers: watches incoming calls, the call log, the SMS box and (through
 * TLNotificationListenerService) app notifications, and reports them to one AncsCallback, which
 * forwards them to the band. The subclasses decide how SMS are recognised.
 */
public abstract class TLAncsManager implements TLNotificationListenerService.NotificationCallback {

    protected static final String TAG = "TLSDK TAG->TLAncsManager";

    /** The one manager of the process; the subclass that creates it first keeps it. */
    protected static TLAncsManager instance;

    /** ROMs (Build.MANUFACTURER, lower case) whose SMS app keeps new SMS out of the SMS provider. */
    private static final String[] SPECIAL_ROMS = {};
    private static String smsAppForRom = "";

    protected Context context;
    protected SharedPreferencesHelper preferences;
    protected AncsCallback listener;
    protected TelephonyManager telephonyManager;
    protected Uri callLogUri = CallLog.Calls.CONTENT_URI;
    protected Uri smsUri = Uri.parse("content://sms");

    protected ComingCallReceiver comingCallReceiver;
    protected CallLogObserver callLogObserver;
    protected SmsObserver smsObserver;
    protected NotificationServiceReceiver notificationReceiver;
    protected Intent lastIntent;

    protected boolean ancsServiceStarted = false;
    protected boolean ancsBindingPending = false;
    protected boolean serviceBound = false;
    protected boolean binding = false;

    /**
     * What the managers report; the band service forwards each to the band.
     */
    public interface AncsCallback {
        boolean isAncsSupported();

        void onComingCall(String num);

        void onStopCall();

        void onCallRecordChanged(int cnt);

        void onSmsBoxChanged(int cnt);

        void onRecvNewSms(int cnt);

        boolean onCheckAppNoticePackageName(String packName);

        void onAppNoticePost(String packName, String tickText, int id);

        void onAppNoticeRemove(String packName, int id);
    }

    protected TLAncsManager(Context context, SharedPreferencesHelper preferences, AncsCallback listener) {
        this.context = context.getApplicationContext();
        this.preferences = preferences;
        this.listener = listener;
    }

    public static TLAncsManager getInstance() {
        return instance;
    }

    /**
     * Looks this device's ROM up in the special ROM list; for a listed ROM getSmsAppForRom() then
     * names its default SMS app, otherwise "".
     */
    public static boolean loadSpecialRomList(Context context) {
        smsAppForRom = "";
        String rom = android.os.Build.MANUFACTURER == null ? "" : android.os.Build.MANUFACTURER.toLowerCase();
        for (String special : SPECIAL_ROMS) {
            if (special.equals(rom)) {
                String app = android.provider.Telephony.Sms.getDefaultSmsPackage(context);
                smsAppForRom = app == null ? "" : app;
            }
        }
        return true;
    }

    public static String getSmsAppForRom() {
        return smsAppForRom;
    }

    public static boolean isNotificationListenerEnabled(Context context) {
        return TLNotificationListenerService.isListenerServiceEnabled(context);
    }

    public static void openNotificationSettingsForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), requestCode);
    }

    public abstract void startAncs();

    public abstract void stopAncs();

    public abstract void registerObservers();

    public abstract void unregisterObservers();

    public abstract void setAncsEnabled(boolean enabled);

    /** The contact's name for a phone number, "" when unknown (or contacts can't be read). */
    public String getContactName(String number) {
        String name = "";
        if (TextUtils.isEmpty(number)) {
            return name;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        try (Cursor c = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                name = c.getString(0);
            }
        } catch (Exception e) {
            LogTool.LogE(TAG, "getContactName--->" + e);
        }
        return name == null ? "" : name;
    }

    /** Missed calls not yet looked at. */
    public int getMissedCallCount() {
        return count(callLogUri, CallLog.Calls.TYPE + "=? AND " + CallLog.Calls.NEW + "=?",
                new String[]{String.valueOf(CallLog.Calls.MISSED_TYPE), "1"});
    }

    /** {unread, all} SMS in the inbox. */
    public int[] getSmsCounts() {
        Uri inbox = Uri.withAppendedPath(smsUri, "inbox");
        return new int[]{count(inbox, "read=?", new String[]{"0"}), count(inbox, null, null)};
    }

    private int count(Uri uri, String selection, String[] args) {
        try (Cursor c = context.getContentResolver().query(uri, null, selection, args, null)) {
            return c == null ? 0 : c.getCount();
        } catch (Exception e) {
            LogTool.LogE(TAG, "count--->" + uri + " " + e);
            return 0;
        }
    }

    /**
     * Ringing reports the caller (name when known, else number); going off hook or idle ends it.
     */
    protected class ComingCallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            LogTool.LogE_DEBUG(TAG, "ancs--->onCallState--->" + state);
            if (!listener.isAncsSupported() || state == null) {
                return;
            }
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                String name = getContactName(number);
                listener.onComingCall(TextUtils.isEmpty(name) ? number : name);
            } else {
                listener.onStopCall();
            }
        }
    }

    protected class CallLogObserver extends ContentObserver {
        public CallLogObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            if (listener.isAncsSupported()) {
                listener.onCallRecordChanged(getMissedCallCount());
            }
        }
    }

    /**
     * More unread SMS than last seen is a new SMS; any other change of the box updates the count.
     */
    protected class SmsObserver extends ContentObserver {
        private int lastUnread;

        public SmsObserver(Handler handler) {
            super(handler);
            lastUnread = getSmsCounts()[0];
        }

        @Override
        public void onChange(boolean selfChange) {
            if (!listener.isAncsSupported()) {
                return;
            }
            int unread = getSmsCounts()[0];
            if (unread > lastUnread) {
                listener.onRecvNewSms(unread);
            } else {
                listener.onSmsBoxChanged(unread);
            }
            lastUnread = unread;
        }
    }

    /**
     * Once the listener service runs, binds to it in-process and becomes its callback.
     */
    protected class NotificationServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            LogTool.LogE_DEBUG(TAG, "ancs--->NotificationServiceReceiver--->" + intent.getAction());
            if (!serviceBound && lastIntent != null) {
                context.bindService(new Intent(lastIntent).setAction(TLNotificationListenerService.ACTION_INNER_APP_BIND),
                        serviceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    protected ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ((TLNotificationListenerService.LocalBinder) service).getService().setListener(TLAncsManager.this);
            serviceBound = true;
            binding = false;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };
}
