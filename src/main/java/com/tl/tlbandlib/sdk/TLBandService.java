/*
 * Runs an Android service that brings up the wristband BLE SDK, bridges NFC APDU traffic to the
 * band, forwards phone call and SMS events to it, and exposes all of this to bound clients.
 * onCreate calls isReady, which loads RSA keys, initializes the band SDK, plugs apduHandler into
 * the NFC client and creates an ANCS manager; the result is stored in initialized, which gates
 * nearly every public method. Band commands are wrapped in runner objects and queued onto one
 * single-thread executor, so they run one at a time in call order, and ANCS callbacks use the same
 * queue. connectionListener keeps the connected flag and the cached deviceInfo up to date, stores
 * the bound address on success, and starts a scan-based reconnect after a disconnect or failed
 * connect while a bind or ANCS flag is stored. Settings live in a private SharedPreferences file
 * reached through dataHelper.
 */
package com.tl.tlbandlib.sdk;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.com.melrevik.nfcos.client.libs.general.NfcosClientManager;
import cn.com.melrevik.nfcos.client.libs.general.NfcosClientManagerFactory;
import cn.com.melrevik.nfcos.communication.external.ApduExternalHandler;

import com.caltevan.bsbandlib.callback.ActualSportListener;
import com.caltevan.bsbandlib.callback.AncsSwitchGetListener;
import com.caltevan.bsbandlib.callback.AncsSwitchListener;
import com.caltevan.bsbandlib.callback.BatteryListener;
import com.caltevan.bsbandlib.callback.ClearDataListener;
import com.caltevan.bsbandlib.callback.ClearSportDataListener;
import com.caltevan.bsbandlib.callback.ConnectionCallback;
import com.caltevan.bsbandlib.callback.DeviceTimeSetListener;
import com.caltevan.bsbandlib.callback.DfuListener;
import com.caltevan.bsbandlib.callback.FirmwareCheckListener;
import com.caltevan.bsbandlib.callback.HealthDataListener;
import com.caltevan.bsbandlib.callback.IncomingCallListener;
import com.caltevan.bsbandlib.callback.IncomingSmsListener;
import com.caltevan.bsbandlib.callback.MissedCallListener;
import com.caltevan.bsbandlib.callback.ScanListener;
import com.caltevan.bsbandlib.callback.SitAlarmListener;
import com.caltevan.bsbandlib.callback.SitAlarmSetListener;
import com.caltevan.bsbandlib.callback.SleepAlarmArrayListener;
import com.caltevan.bsbandlib.callback.SleepAlarmSetListener;
import com.caltevan.bsbandlib.callback.SportsAndSleepListener;
import com.caltevan.bsbandlib.callback.StopCallListener;
import com.caltevan.bsbandlib.callback.UnreadSmsListener;
import com.caltevan.bsbandlib.callback.UserInfoListener;
import com.caltevan.bsbandlib.callback.UserInfoSetListener;
import com.caltevan.bsbandlib.util.DeviceInfo;
import com.caltevan.bsbandlib.sdk.AlarmSetting2;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;
import com.caltevan.bsbandlib.sdk.CommandStatus;
import com.caltevan.bsbandlib.sdk.DevFuncUtil;
import com.caltevan.bsbandlib.sdk.SitReminder;
import com.caltevan.bsbandlib.sdk.UserProfile;
import com.tl.tlbandlib.AppConfig;
import com.tl.tlbandlib.event.TransactionEnvelope;
import com.tl.tlbandlib.module.nfc.SharedPreferencesHelper;
import com.tl.tlbandlib.module.nfc.ConfigStore;
import com.tl.tlbandlib.module.ancs.AncsManagerDefault;
import com.tl.tlbandlib.module.ancs.AncsManagerSms;
import com.tl.tlbandlib.module.ancs.TLAncsManager;
import com.tl.tlbandlib.sdk.runnable.TLANCSModifyMissedCallRunner;
import com.tl.tlbandlib.sdk.runnable.TLANCSModifyUnreadMsgRunner;
import com.tl.tlbandlib.sdk.runnable.TLANCSNoticeCallRunner;
import com.tl.tlbandlib.sdk.runnable.TLANCSNoticeMsgRunner;
import com.tl.tlbandlib.sdk.runnable.TLANCSStopNoticeCallRunner;
import com.tl.tlbandlib.sdk.runnable.TLCheckFirmwareVersionRunner;
import com.tl.tlbandlib.sdk.runnable.TLClearHealthDataRunner;
import com.tl.tlbandlib.sdk.runnable.TLClearRealtimeSportsDataRunner;
import com.tl.tlbandlib.sdk.runnable.TLClearSportsAndSleepDataRunner;
import com.tl.tlbandlib.sdk.runnable.TLGetANCSStatusRunner;
import com.tl.tlbandlib.sdk.runnable.TLGetAlarmSettingRunner;
import com.tl.tlbandlib.sdk.runnable.TLGetDeviceBatteryRunner;
import com.tl.tlbandlib.sdk.runnable.TLGetHealthDataRunner;
import com.tl.tlbandlib.sdk.runnable.TLGetRealtimeSportsDataRunner;
import com.tl.tlbandlib.sdk.runnable.TLGetSitSettingRunner;
import com.tl.tlbandlib.sdk.runnable.TLGetSportsAndSleepDataRunner;
import com.tl.tlbandlib.sdk.runnable.TLGetUserInfoRunner;
import com.tl.tlbandlib.sdk.runnable.TLSetANCSStatusRunner;
import com.tl.tlbandlib.sdk.runnable.TLSetAlarmSettingRunner;
import com.tl.tlbandlib.sdk.runnable.TLSetDeviceTimeRunner;
import com.tl.tlbandlib.sdk.runnable.TLSetSitSettingRunner;
import com.tl.tlbandlib.sdk.runnable.TLSetUserInfoRunner;
import com.tl.tlbandlib.sdk.runnable.TLUpdateFirmwareRunner;
import com.tl.tlbandlib.util.LogTool;
import com.tl.tlbandlib.util.PermissionUtil;
import com.tl.tlbandlib.util.RSAUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

/**
 * BLE service
 */
public class TLBandService extends BaseService {

    /**
     * Broadcast at the end of every onCreate, whatever isReady returned.
     */
    public static final String ACTION_SERVICE_ON_CREATE = "com.tl.tlbandlib.TLBandService.ACTION.onCreate";
    /**
     * Broadcast from onStartCommand only when initialization succeeded.
     */
    public static final String ACTION_SERVICE_ON_START = "com.tl.tlbandlib.TLBandService.ACTION.onStartCommand";
    /**
     * Broadcast from onStartCommand instead of ACTION_SERVICE_ON_START when isReady returned
     * false.
     */
    public static final String ACTION_SERVICE_ON_INIT_FAILED = "com.tl.tlbandlib.TLBandService.ACTION.onInitFailed";

    /**
     * Set from isReady in onCreate and cleared in onDestroy. Methods check it before using
     * bandSdk, which can be null after a failed init, and before queuing onto executor, which is
     * shut down in onDestroy.
     */
    private boolean initialized = false;
    private ConfigStore configStore;
    /**
     * Opened by dataHelper.init(); it stays null until isReady has run.
     */
    private SharedPreferences prefs;
    /**
     * Single-thread executor, so every queued runner and ANCS notice runs one after another in the
     * order it was submitted.
     */
    private ExecutorService executor;
    private BSBandSDKManager bandSdk;
    private NfcosClientManager nfcosClient;

    private TLAncsManager ancsManager;

    /**
     * Each save method uses commit(), which writes synchronously and returns whether the write
     * succeeded. init() must run before any other method here, because every method reads prefs.
     */
    SharedPreferencesHelper dataHelper = new SharedPreferencesHelper() {
        @Override
        public void init() {
            prefs = TLBandService.this.getApplicationContext().getSharedPreferences(
                    "TLBandSharedPreferencesHelper_SharedPreferences", MODE_PRIVATE);
        }

        @Override
        public void clearData() {
            // Removes every stored key at once, including the bind address and the ANCS switch
            // flags that drive reconnects.
            prefs.edit().clear().commit();
        }

        @Override
        public boolean saveString(String key, String data) {
            return prefs.edit().putString(key, data).commit();
        }

        @Override
        public boolean saveInteger(String key, int data) {
            return prefs.edit().putInt(key, data).commit();
        }

        @Override
        public boolean saveLong(String key, long data) {
            return prefs.edit().putLong(key, data).commit();
        }

        @Override
        public boolean saveFloat(String key, float data) {
            return prefs.edit().putFloat(key, data).commit();
        }

        @Override
        public boolean saveBoolean(String key, boolean data) {
            return prefs.edit().putBoolean(key, data).commit();
        }

        @Override
        public String getString(String key, String def) {
            return prefs.getString(key, def);
        }

        @Override
        public int getInteger(String key, int def) {
            return prefs.getInt(key, def);
        }

        @Override
        public long getLong(String key, long def) {
            return prefs.getLong(key, def);
        }

        @Override
        public float getFloat(String key, float def) {
            return prefs.getFloat(key, def);
        }

        @Override
        public boolean getBoolean(String key, boolean def) {
            return prefs.getBoolean(key, def);
        }

        @Override
        public boolean contains(String key) {
            return prefs.contains(key);
        }
    };

    /**
     * Handed to the ANCS manager in isReady. Each phone event is turned into a band runner and
     * queued on executor. The runner's result listener ignores the status, so a failed notice
     * leaves no trace here.
     */
    private TLAncsManager.AncsCallback ancsCallback = new TLAncsManager.AncsCallback() {
        @Override
        public boolean isAncsSupported() {
            // Reports false whenever no function table is cached, which is the case before a
            // connect succeeds and after any disconnect or failed connect, because
            // connectionListener nulls deviceInfo.
            return deviceInfo == null ? false : deviceInfo.isAncsEnabled();
        }

        @Override
        public void onComingCall(String num) {
            LogTool.LogE_DEBUG(tag, "ancs--->onComingCall-->" + num);
            // Events that arrive before a successful init or after onDestroy are dropped here.
            // Otherwise the notice waits in the queue behind any pending band command.
            if (initialized) {
                executor.execute(new TLANCSNoticeCallRunner(bandSdk, num, new IncomingCallListener() {
                    @Override
                    public void onNoticeCall(CommandStatus cmdStatus) {
                        //Do nothing.
                    }

                }));
            }
        }

        @Override
        public void onStopCall() {
            LogTool.LogE_DEBUG(tag, "ancs--->onStopCall-->");
            if (initialized) {
                executor.execute(new TLANCSStopNoticeCallRunner(bandSdk, new StopCallListener() {
                    @Override
                    public void onStopNoticeCall(CommandStatus cmdStatus) {
                        //Do nothing.
                    }
                }));
            }
        }

        @Override
        public void onCallRecordChanged(int cnt) {
            // Passes the count from the ANCS manager to the band unchanged. It is dropped when the
            // service is not initialized.
            LogTool.LogE_DEBUG(tag, "ancs--->onCallRecordChanged-->" + cnt);
            if (initialized) {
                executor.execute(new TLANCSModifyMissedCallRunner(bandSdk, cnt, new MissedCallListener() {
                    @Override
                    public void onModifiyMissedCall(CommandStatus cmdStatus) {
                        //Do nothing.
                    }
                }));
            }
        }

        @Override
        public void onSmsBoxChanged(int cnt) {
            // Sends the new unread SMS count to the band through the shared queue.
            LogTool.LogE_DEBUG(tag, "ancs--->onSmsBoxChanged-->" + cnt);
            if (initialized) {
                executor.execute(new TLANCSModifyUnreadMsgRunner(bandSdk, cnt, new UnreadSmsListener() {
                    @Override
                    public void onModifiyUnreadSms(CommandStatus cmdStatus) {
                        //Do nothing.
                    }
                }));
            }
        }

        @Override
        public void onRecvNewSms(int cnt) {
            // Sends a new-message notice carrying the count reported by the ANCS manager.
            LogTool.LogE_DEBUG(tag, "ancs--->onRecvNewSms-->" + cnt);
            if (initialized) {
                executor.execute(new TLANCSNoticeMsgRunner(bandSdk, cnt, new IncomingSmsListener() {
                    @Override
                    public void onNoticeSms(CommandStatus cmdStatus) {
                        //Do nothing.
                    }

                }));
            }
        }

        @Override
        public boolean onCheckAppNoticePackageName(String packName) {
            // Answers false for every package name, and the post and remove hooks below are empty.
            return false;
        }

        @Override
        public void onAppNoticePost(String packName, String tickText, int id) {
        }

        @Override
        public void onAppNoticeRemove(String packName, int id) {
        }
    };

    /**
     * Used by the NFC client as its channel to the band. It reads and writes the same connected
     * flag that connectionListener clears on disconnect, so an APDU session is also marked closed
     * when the BLE link drops.
     */
    private ApduExternalHandler apduHandler = new ApduExternalHandler() {
        @Override
        public boolean connect() {
            LogTool.LogE_DEBUG(tag, "apdu--->connect()--->");
            boolean result = false;
            if (initialized) {
                // The channel counts as connected only if setMode(true) succeeds and readInfo then
                // returns a non-empty list. If either step fails, connected ends up false and
                // connect returns false.
                connected = bandSdk.setMode(true, 3000);
                if (connected) {
                    List resList = bandSdk.readInfo(3000);
                    connected = (resList != null && !resList.isEmpty());
                }
                result = connected;
            }
            return result;
        }

        @Override
        public boolean isConnect() {
            LogTool.LogE_DEBUG(tag, "apdu--->isConnect()--->");
            // Returns the shared flag without querying the band, so it can be stale until
            // connectionListener or disConnect updates it.
            return connected;
        }

        @Override
        public byte[] handle(byte[] sendData) {
            LogTool.LogE_DEBUG(tag, "apdu--->handle()-->" + LogTool.LogBytes2Hex(sendData, "send"));
            // Returns null when the service is not initialized or the input is null or empty.
            // Example: a 5-byte command becomes a list of 5 Bytes, in order, for transceive with a
            // 5000 timeout; a non-empty reply of n Bytes is copied back into an n-byte array, and
            // a null or empty reply gives null.
            if (initialized && sendData != null && sendData.length != 0) {
                ArrayList<Byte> list = new ArrayList<>();
                for (byte data : sendData) {
                    list.add((byte) (data & 0xFF));
                }
                ArrayList<Byte> resList = bandSdk.transceive(list, 5000);
                byte[] result = null;
                if (resList != null && !resList.isEmpty()) {
                    int size = resList.size();
                    result = new byte[size];
                    for (int i = 0; i < size; i++) {
                        result[i] = (byte) (resList.get(i) & 0xFF);
                    }
                }
                return result;
            } else {
                return null;
            }
        }

        @Override
        public void disConnect() {
            LogTool.LogE_DEBUG(tag, "apdu--->disConnect()-->");
            if (initialized) {
                // Worked cases: connected true and setMode(false) returns true gives false; if
                // setMode(false) fails, connected stays true; if connected was already false, it
                // stays false and setMode is not called, because of short-circuit evaluation.
                connected = connected && !bandSdk.setMode(false, 3000);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before the reconnect check, because isReady creates bandSdk and opens prefs for
        // dataHelper.
        initialized = isReady();

        // Auto-reconnect starts only when initialization succeeded, at least one of the bind,
        // call-switch or SMS-switch flags is stored as true, and the SDK currently reports the
        // device as disconnected.
        if (initialized && (dataHelper.getBoolean("key_sdk_bind_status", false)
                || dataHelper.getBoolean("key_sdk_ancs_call_switch", false)
                || dataHelper.getBoolean("key_sdk_ancs_sms_switch", false))
                && DeviceInfo.ConnectionState.BLE_DEVICE_DISCONNECTED.equals(bandSdk.getConnectState())) {

            reconnectBand();
        }

        sendBroadcast(new Intent(ACTION_SERVICE_ON_CREATE));

    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        LogTool.LogE_DEBUG(tag, "onBind--->");
        // Each bind gets a fresh binder wrapping this service instance.
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogTool.LogE_DEBUG(tag, "onStartCommand--->");
        super.onStartCommand(intent, flags, startId);

        // Clients can tell from the action whether the service can be used.
        String action = initialized ? ACTION_SERVICE_ON_START : ACTION_SERVICE_ON_INIT_FAILED;
        sendBroadcast(new Intent(action));

        // If the process is killed after a start, the system recreates the service and redelivers
        // the last intent, which runs onCreate and isReady again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        // The ANCS manager singleton keeps this service's callback: it must no longer queue work.
        initialized = false;
        // Shutdown lets runners already queued finish but rejects new ones, which is why
        // initialized is cleared first: later execute calls would otherwise throw
        // RejectedExecutionException.
        if (executor != null) {
            executor.shutdown();
        }
        super.onDestroy();
    }

    @Override
    protected boolean isReady() {
        // Stays false unless the SDK init succeeds and an ANCS manager is obtained. Side effects
        // such as opening prefs and creating the executor happen even when it returns false.
        boolean result = false;
        configStore = ConfigStore.getInstance();
        dataHelper.init();
        executor = Executors.newSingleThreadExecutor();
        // Both keys are read from classpath resources named in AppConfig with the "PKCS1" format
        // argument, and are installed in RSAUtil before the band SDK is initialized.
        RSAUtil.initPrivateKey(RSAUtil.loadPrivateKey(
                getClass().getResourceAsStream(AppConfig.PRIVATE_KEY_FILE), "PKCS1"));
        RSAUtil.initPublicKey(RSAUtil.loadPublicKey(
                getClass().getResourceAsStream(AppConfig.PUBLIC_KEY_FILE), "PKCS1"));
        // SDK config flags are loaded before BSBandSDKManager.init so they are already in place
        // when init runs.
        if (AppConfig.DEBUG_ENABLED) {
            BSBandSDKManager.loadConfig("SHOW_LOG_DEBUG");
        }

        BSBandSDKManager.loadConfig("FORCE_TONGLIAN_LICENSE");

        boolean initOk = BSBandSDKManager.init(getApplicationContext(), null);
        bandSdk = BSBandSDKManager.getInstance();

        // The NFC client and ANCS setup are skipped entirely when the SDK init fails or no SDK
        // instance is returned.
        if (initOk && bandSdk != null) {
            nfcosClient = NfcosClientManagerFactory.getNfcosClientManager();
            nfcosClient.setApduExternalHandler(apduHandler);

            // An ANCS manager is created only when loadSpecialRomList returns true. The SMS
            // package name is saved even when it is empty.
            if (TLAncsManager.loadSpecialRomList(getApplicationContext())) {
                String smsAppPackName = TLAncsManager.getSmsAppForRom();
                dataHelper.saveString("key_sdk_ancs_sms_app_packagename", smsAppPackName);

                // A non-empty SMS app package selects AncsManagerSms and an empty one selects
                // AncsManagerDefault. isAncsSmsSupported later tells the two apart by type.
                result = !TextUtils.isEmpty(smsAppPackName)
                        ? AncsManagerSms.createInstance(getApplicationContext(), dataHelper, smsAppPackName, ancsCallback)
                        : AncsManagerDefault.createInstance(getApplicationContext(), dataHelper, ancsCallback);

                if (result) {
                    ancsManager = TLAncsManager.getInstance();
                }
            }
            // Overwrites the createInstance result, so the final answer is just whether
            // ancsManager was obtained. A false loadSpecialRomList therefore makes the whole
            // service uninitialized even when the SDK itself came up.
            result = ancsManager != null;
        }

        return result;
    }

    /**
     * 获取SharedPreferences工具类实例
     *
     * @return SharedPreferencesHelper
     */
    public SharedPreferencesHelper getDataHelper() {
        // Usable only after isReady has called init, since before that prefs is null.
        return dataHelper;
    }

    /**
     * 获取NfcosClientManager实例
     *
     * @return NfcosClientManager实例
     */
    NfcosClientManager getNfcosClient() {
        return nfcosClient;
    }

    /**
     * 设置蓝牙状态监听回调接口
     *
     * @param callback callback object
     */
    public void setBleStateCallback(BSBandSDKManager.BleStateListener callback) {
        // The listener is silently ignored when the service is not initialized.
        if (initialized) {
            bandSdk.setBleStateListener(callback);
        }
    }

    /**
     * 获取当前蓝牙状态
     *
     * @return boolean
     */
    public boolean checkBleState() {
        // Reports false when the service is not initialized, without touching bandSdk.
        return initialized && bandSdk.isConnected();
    }

    /**
     * Reconnects to the address saved by the last successful connect by scanning for it and then
     * connecting.
     */
    private void reconnectBand() {
        LogTool.LogE_DEBUG(tag, "innerReconnectBand--->");
        final String address = dataHelper.getString("key_sdk_bind_address", "");
        DeviceInfo.ConnectionState cs = bandSdk.getConnectState();

        // Skipped while the SDK is already searching or connecting, so repeated disconnect
        // callbacks don't start overlapping scans. Also skipped when no address has ever been
        // stored.
        if (cs.equals(DeviceInfo.ConnectionState.BLE_DEVICE_SEARCHING)
                || cs.equals(DeviceInfo.ConnectionState.BLE_DEVICE_CONNECTING)
                || TextUtils.isEmpty(address)) {
            return;
        }

        // If scanning cannot start, startScanDevice returns false and nothing further happens
        // until the next trigger.
        startScanDevice(new ScanListener() {
            @Override
            public void onScanDevice(DeviceInfo bleDevice) {
                LogTool.LogE_DEBUG(tag, "innerReconnectBand--->onScan->" + bleDevice.getAddress());
                // Matches on exact string equality with the stored address; every other device
                // found is ignored and the scan keeps running.
                if (bleDevice.getAddress().equals(address)) {
                    stopScanDevice();
                    // Blocks the thread that delivers the scan callback for three seconds after
                    // stopping the scan and before connecting.
                    SystemClock.sleep(3 * 1000);
                    // Connects without auto-bind and with the default verification code. If this
                    // fails, onFailedToConnect calls reconnectBand again while a flag is set and
                    // the state is disconnected, so retries repeat.
                    connectTarget(new DeviceInfo("unknow", address));
                }
            }
        });
    }

    private ScanListener scanCallback;
    /**
     * Mirrors the result of the last setScanCallback call; stopScanDevice relies on it.
     */
    private boolean scanning = false;

    /**
     * 扫描BLE设备
     *
     * @param callback callback object
     * @return boolean
     */
    public boolean startScanDevice(@NonNull ScanListener callback) {
        boolean result;
        if (!initialized) {
            result = false;
        } else {
            scanCallback = callback;
            // Each call replaces the previous scan listener in the SDK, and the return value
            // becomes the scanning flag.
            scanning = bandSdk.setScanCallback(callback);
            result = scanning;
        }
        return result;
    }

    /**
     * 停止扫描设备
     */
    public void stopScanDevice() {
        // When the scan never started, or was already stopped, this does nothing and does not call
        // the SDK.
        if (scanning) {
            bandSdk.stopScan();
            scanning = false;
        }
    }

    private ConnectionCallback connectionCallback;

    /**
     * 设置BLE连接结果回调接口
     *
     * @param callback callback object
     */
    public void setConnectionCallback(ConnectionCallback callback) {
        // The client's callback receives forwarded events from connectionListener. Null is
        // allowed; it only switches forwarding off.
        this.connectionCallback = callback;
    }

    private boolean connected = false;
    /**
     * Returned to the SDK when it asks for a code during connect. connectDevice overwrites it with
     * the caller's code, and connectTarget resets it to this same default.
     */
    private String verificationCode = "888888";
    private DeviceInfo targetDevice = null;
    /**
     * Set when a connect succeeds and cleared on disconnect or failed connect. Both getDeviceInfo
     * and the ANCS support check read it.
     */
    private DevFuncUtil.DevFuncTable deviceInfo;//缓存手表信息

    /**
     * Passed to every bandSdk.connectDevice call. It updates the local state first, then forwards
     * the event to the client's connectionCallback.
     */
    private ConnectionCallback connectionListener = new ConnectionCallback() {
        @Override
        public void onDisconnect() {
            LogTool.LogE(tag, "onDisconnect--->");
            connected = false;
            deviceInfo = null;
            if (connectionCallback != null) {
                connectionCallback.onDisconnect();
            }
            // Uses the same three flags as onCreate, and reconnects only when the SDK reports the
            // device as disconnected.
            if (dataHelper.getBoolean("key_sdk_bind_status", false)
                    || dataHelper.getBoolean("key_sdk_ancs_call_switch", false)
                    || dataHelper.getBoolean("key_sdk_ancs_sms_switch", false)) {
                DeviceInfo.ConnectionState cs = bandSdk.getConnectState();
                if (DeviceInfo.ConnectionState.BLE_DEVICE_DISCONNECTED.equals(cs)) {
                    reconnectBand();
                }
            }
        }

        @Override
        public void onFailedToConnect() {
            LogTool.LogE(tag, "onFailedToConnect--->");
            connected = false;
            deviceInfo = null;
            if (connectionCallback != null)
                connectionCallback.onFailedToConnect();

            if (dataHelper.getBoolean("key_sdk_bind_status", false)
                    || dataHelper.getBoolean("key_sdk_ancs_call_switch", false)
                    || dataHelper.getBoolean("key_sdk_ancs_sms_switch", false)) {
                DeviceInfo.ConnectionState cs = bandSdk.getConnectState();
                if (DeviceInfo.ConnectionState.BLE_DEVICE_DISCONNECTED.equals(cs)) {
                    reconnectBand();
                }
            }
        }

        @Override
        public String onReuqestVerificationCode() {
            // Hands back the code most recently set by connectDevice or connectTarget.
            LogTool.LogE(tag, "onReuqestVerificationCode--->");
            return verificationCode;
        }

        @Override
        public void onConnectSucceed() {
            LogTool.LogE(tag, "onConnectSucceed--->");
            connected = false;
            // Caches the band's function table and stores the target address as the bind address
            // for future reconnects. targetDevice must already be set by connectDevice or
            // connectTarget, or this dereference fails.
            deviceInfo = bandSdk.getDeviceFunc();
            dataHelper.saveString("key_sdk_bind_address", targetDevice.getAddress());

            if (connectionCallback != null) {
                connectionCallback.onConnectSucceed();
            }
        }
    };

    /**
     * 开始自动连接指定设备
     *
     * @param address  target device address
     * @param autoBind true is auto bind target device.
     * @param code     verify code
     * @return boolean
     */
    public synchronized boolean connectDevice(String address, boolean autoBind, String code) {
        // Requires initialization and a non-empty address and code. The code is stored before
        // connecting so onReuqestVerificationCode can return it. The return value only reflects
        // whether the SDK accepted the request; the outcome comes through connectionListener.
        boolean result = false;
        if (initialized && !TextUtils.isEmpty(address) && !TextUtils.isEmpty(code)) {
            verificationCode = code;
            targetDevice = new DeviceInfo("unknow", address);
            result = bandSdk.connectDevice(targetDevice, autoBind, connectionListener);
        }
        return result;
    }

    /**
     * 连接BLE设备
     *
     * @param address target device info
     * @return boolean
     */
    private synchronized boolean connectTarget(DeviceInfo address) {
        // Private path used by reconnectBand. It needs no code from the caller and never
        // auto-binds.
        boolean result = false;

        if (initialized && address != null) {
            targetDevice = address;
            verificationCode = "888888";
            result = bandSdk.connectDevice(targetDevice, false, connectionListener);
        }

        return result;
    }

    /**
     * 断开当前手表连接
     */
    public synchronized void disconnectDevice() {
        if (initialized) {
            bandSdk.startScan(); // the SDK's disconnect
        }
    }

    /**
     * 获取当前连接手表状态
     *
     * @return DeviceInfo.ConnectionState
     */
    public DeviceInfo.ConnectionState checkConnectionStatus() {
        // Reports disconnected when the service is not initialized instead of querying a possibly
        // null bandSdk.
        return initialized ? bandSdk.getConnectState() : DeviceInfo.ConnectionState.BLE_DEVICE_DISCONNECTED;
    }

    /**
     * 获取当前连接手表实例
     *
     * @return DeviceInfo  device object
     */
    public DeviceInfo getConnectedDevice() {
        // Returns null when the service is not initialized.
        return initialized ? bandSdk.getConnectedDevice() : null;
    }

    /**
     * 返回当前手表功能支持信息
     *
     * @return DevFuncUtil.DevFuncTable
     */
    public synchronized DevFuncUtil.DevFuncTable getDeviceInfo() {
        if (initialized) {
            // Prefers the table cached at connect success. When nothing is cached, it asks the SDK
            // live on every call.
            return deviceInfo == null ? bandSdk.getDeviceFunc() : deviceInfo;
        } else
            return null;
    }

    /**
     * 设置手表时间
     *
     * @param callback callback object
     */
    public synchronized void setDeviceTime(DeviceTimeSetListener callback) {
        // This and the following command methods share one pattern: when initialized they queue a
        // runner and return at once, the result arrives through the callback on the executor
        // thread, and when not initialized the callback is never invoked.
        if (initialized) {
            executor.execute(new TLSetDeviceTimeRunner(bandSdk, callback));
        }
    }

    /**
     * 获取手表电量信息
     *
     * @param callback callback object
     */
    public synchronized void getDeviceBattery(BatteryListener callback) {
        if (initialized) {
            executor.execute(new TLGetDeviceBatteryRunner(bandSdk, callback));
        }
    }

    /**
     * 获取用户基本信息
     *
     * @param callback callback object
     */
    public synchronized void getUserInfo(UserInfoListener callback) {
        if (initialized) {
            executor.execute(new TLGetUserInfoRunner(bandSdk, callback));
        }
    }

    /**
     * 设置用户基本信息
     *
     * @param up       user object
     * @param callback callback object
     */
    public synchronized void setUserInfo(UserProfile up, UserInfoSetListener callback) {
        if (initialized) {
            executor.execute(new TLSetUserInfoRunner(bandSdk, up, callback));
        }
    }

    /**
     * 查询ancs开关状态
     *
     * @param callback callback object
     */
    public synchronized void getANCSStatus(AncsSwitchGetListener callback) {
        if (initialized) {
            executor.execute(new TLGetANCSStatusRunner(bandSdk, callback));
        }
    }

    /**
     * 设置ancs开关状态
     *
     * @param ancsType ancs 类型
     * @param callback callback object
     */
    public synchronized void setANCSStatus(int ancsType, AncsSwitchListener callback) {
        // The ANCS type is passed to the runner as given, with no range check here.
        if (initialized) {
            executor.execute(new TLSetANCSStatusRunner(bandSdk, ancsType, callback));
        }
    }

    /**
     * 获取久坐提醒设置
     *
     * @param callback callback object
     */
    public synchronized void getSitAlarm(SitAlarmListener callback) {
        if (initialized) {
            executor.execute(new TLGetSitSettingRunner(bandSdk, callback));
        }
    }

    /**
     * 设置久坐提醒设置
     *
     * @param sa       settings object
     * @param callback callback object
     */
    public synchronized void setSitAlarm(SitReminder sa, SitAlarmSetListener callback) {
        if (initialized) {
            executor.execute(new TLSetSitSettingRunner(bandSdk, sa, callback));
        }
    }

    /**
     * 获取闹钟
     *
     * @param alarmType alarm type
     * @param callback  callback object
     */
    public synchronized void getSleepAlarm(int alarmType, SleepAlarmArrayListener callback) {
        if (initialized) {
            // The alarm type goes to the runner unchanged; the alarms come back through the array
            // listener.
            executor.execute(new TLGetAlarmSettingRunner(bandSdk, alarmType, callback));
        }
    }

    /**
     * 设置闹钟
     *
     * @param alarmType alarm type
     * @param sa        settings object
     * @param callback  callback object
     */
    public synchronized void setSleepAlarm(int alarmType, AlarmSetting2 sa, SleepAlarmSetListener callback) {
        if (initialized) {
            executor.execute(new TLSetAlarmSettingRunner(bandSdk, alarmType, sa, callback));
        }
    }

    /**
     * 获取实时运动数据
     *
     * @param callback callback object
     */
    public synchronized void getRealtimeSportsData(ActualSportListener callback) {
        if (initialized) {
            executor.execute(new TLGetRealtimeSportsDataRunner(bandSdk, callback));
        }
    }

    /**
     * 清除实时运动数据
     *
     * @param callback callback object
     */
    public synchronized void clearRealtimeSportsData(ClearSportDataListener callback) {
        if (initialized) {
            executor.execute(new TLClearRealtimeSportsDataRunner(bandSdk, callback));
        }
    }

    /**
     * 获取运动和睡眠历史数据
     *
     * @param callback callback object
     */
    public synchronized void getSportsAndSleepData(SportsAndSleepListener callback) {
        if (initialized) {
            executor.execute(new TLGetSportsAndSleepDataRunner(bandSdk, callback));
        }
    }

    /**
     * 清除手表运动和睡眠历史数据
     *
     * @param callback callback object
     */
    public synchronized void clearSportsAndSleepData(ClearDataListener callback) {
        // Uses the same ClearDataListener type as clearHealthData, so a shared listener cannot
        // tell from its type which of the two clears finished.
        if (initialized) {
            executor.execute(new TLClearSportsAndSleepDataRunner(bandSdk, callback));
        }
    }

    /**
     * 获取手表心率/血压/血氧等
     *
     * @param callback callback object
     */
    public synchronized void getHealthData(HealthDataListener callback) {
        if (initialized) {
            executor.execute(new TLGetHealthDataRunner(bandSdk, callback));
        }
    }

    /**
     * 清除手表心率/血压/血氧等
     *
     * @param callback callback object
     */
    public synchronized void clearHealthData(ClearDataListener callback) {
        if (initialized) {
            executor.execute(new TLClearHealthDataRunner(bandSdk, callback));
        }
    }

    /**
     * 检测手表升级版本
     *
     * @param callback callback object
     */
    public synchronized void checkFirmwareVersion(FirmwareCheckListener callback) {
        if (initialized) {
            executor.execute(new TLCheckFirmwareVersionRunner(bandSdk, callback));
        }
    }

    /**
     * 手表升级
     *
     * @param callback callback object
     */
    public synchronized void updateFirmware(DfuListener callback) {
        if (initialized) {
            // The firmware update waits in the same queue as every other command, so it starts
            // only after earlier runners finish and blocks later ones while it runs.
            executor.execute(new TLUpdateFirmwareRunner(bandSdk, callback));
        }
    }

    /**
     * 判断是否需要短信通知权限，需要则需要提醒用户授权
     *
     * @return boolean
     */
    public boolean isSmsNeedNotificationPermission() {
        // True only when all four hold: the SMS-specific manager is in use, the stored message and
        // SMS switches are both true, and notification listener access is not granted.
        return isAncsSmsSupported()
                && dataHelper.getBoolean("key_sdk_ancs_msg_switch", false)
                && dataHelper.getBoolean("key_sdk_ancs_sms_switch", false)
                && !TLAncsManager.isNotificationListenerEnabled(getApplicationContext());
    }

    private boolean isAncsSmsSupported() {
        // True only when isReady created an AncsManagerSms, that is, when the ROM reported a
        // non-empty SMS app package.
        return ancsManager instanceof AncsManagerSms;
    }

    /**
     * 开关来电提醒，设置该接口前需要先确认开启权限，缺少权限，无法调用{@link com.tl.tlbandlib.sdk.runnable.TLANCSNoticeCallRunner}方法
     *
     * @param isCallOpen 来电提醒是否打开
     */
    public void setAncsCallReceiver(boolean isCallOpen) {
        LogTool.LogE_DEBUG(tag, "ancs--->setAncsCallReceiver--->isCallOpen=" + isCallOpen);
        // Does nothing when isReady did not obtain an ANCS manager.
        if (ancsManager != null) {
            if (isCallOpen) {
                // Missing either permission posts a request for both with request code 2000.
                // startAncs still runs in both branches.
                if (!PermissionUtil.checkPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS)
                        || !PermissionUtil.checkPermission(getApplicationContext(), Manifest.permission.READ_CALL_LOG)) {

                    Bundle data = new Bundle();
                    data.putStringArray("permissions", new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG});
                    data.putInt("requestCode", 2000);
                    EventBus.getDefault().post(new TransactionEnvelope(TransactionEnvelope.TransactionEvent
                            .EVENT_TRANSACTION_NEED_PERMISSION).setExtras(data));
                } else {
                    // These two queries run only when both permissions are granted, and their
                    // results are not used here.
                    ancsManager.getContactName("12345678901");      //获取通讯录
                    ancsManager.getMissedCallCount();               //获取通话记录
                }
                ancsManager.startAncs();
            } else {
                ancsManager.stopAncs();
            }
        }
    }

    /**
     * 开关短信提醒，设置该接口前需要先确认开启权限，缺少权限，无法调用{@link com.tl.tlbandlib.sdk.runnable.TLANCSNoticeMsgRunner}方法
     *
     * @param isMsgOpen 信息开关
     * @param isSmsOpen 短信开关
     */
    public void setAncsSmsReceiver(boolean isMsgOpen, boolean isSmsOpen) {
        LogTool.LogE_DEBUG(tag, "ancs--->setAncsSmsReceiver--->isMsgOpen=" + isMsgOpen + " isSmsOpen=" + isSmsOpen);
        if (ancsManager != null) {
            // Both switches must be on to register; any other combination unregisters the
            // observers.
            if (isMsgOpen && isSmsOpen) {
                if (isAncsSmsSupported()) {
                    // This check reads the stored message and SMS switches, not the isMsgOpen and
                    // isSmsOpen arguments.
                    if (isSmsNeedNotificationPermission()) {
                        Bundle data = new Bundle();
                        data.putInt("notification_dialog_title", 1);
                        EventBus.getDefault().post(new TransactionEnvelope(TransactionEnvelope.TransactionEvent
                                .EVENT_TRANSACTION_NEED_NOTIFICATION_PERMISSION).setExtras(data));
                        // Returns before registerObservers, so observers stay as they were until a
                        // later call finds access granted.
                        return;
                    }
                } else if (!PermissionUtil.checkPermission(getApplicationContext(), Manifest.permission.READ_SMS)
                        || !PermissionUtil.checkPermission(getApplicationContext(), Manifest.permission.RECEIVE_SMS)) {

                    // For the default manager, both READ_SMS and RECEIVE_SMS are required. If
                    // either is missing, a request with code 2001 is posted and registration is
                    // skipped.
                    Bundle data = new Bundle();
                    data.putStringArray("permissions", new String[]{Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS});
                    data.putInt("requestCode", 2001);
                    EventBus.getDefault().post(new TransactionEnvelope(TransactionEnvelope.TransactionEvent
                            .EVENT_TRANSACTION_NEED_PERMISSION).setExtras(data));
                    return;
                }
                ancsManager.registerObservers();
            } else {
                ancsManager.unregisterObservers();
            }
        }
    }

    /**
     * 开关第三方应用提醒，设置该接口前需要先确认开启通知权限
     *
     * @param msg_svitch   信息开关
     * @param thirdApp_open 第三方开关
     */
    public void setAncs3rdAppReceiver(boolean msg_svitch, boolean thirdApp_open) {
        LogTool.LogE_DEBUG(tag, "ancs--->setAncs3rdAppReceiver--->isMsgOpen=" + msg_svitch + " is3rdApp=" + thirdApp_open);
        if (ancsManager != null) {
            // Example: (true, true) without listener access posts a dialog event with title 2 and
            // leaves the enabled state untouched; (true, false) or (false, true) calls
            // setAncsEnabled(false).
            if (msg_svitch && thirdApp_open && !TLAncsManager.isNotificationListenerEnabled(getApplicationContext())) {
                Bundle data = new Bundle();
                data.putInt("notification_dialog_title", 2);
                EventBus.getDefault().post(new TransactionEnvelope(TransactionEnvelope.TransactionEvent
                        .EVENT_TRANSACTION_NEED_NOTIFICATION_PERMISSION).setExtras(data));
            } else {
                ancsManager.setAncsEnabled(msg_svitch && thirdApp_open);
            }
        }
    }

    /**
     * 开关来电、短信及第三方应用提醒，设置该接口前需要先确认开启权限，否则无法调用对应方法
     *
     * @param isCallOpen   来电提醒是否打开
     * @param isMsgOpen    信息开关
     * @param isSmsOpen    短信开关
     * @param is3rdAppOpen 第三方开关
     */
    public void setAncsReceiver(boolean isCallOpen, boolean isMsgOpen, boolean isSmsOpen, boolean is3rdAppOpen) {
        // Applied in a fixed order: calls, then SMS, then third-party apps. isMsgOpen feeds both
        // the SMS and the third-party switch, and either of the later two can stop early and post
        // a permission event.
        setAncsCallReceiver(isCallOpen);
        setAncsSmsReceiver(isMsgOpen, isSmsOpen);
        setAncs3rdAppReceiver(isMsgOpen, is3rdAppOpen);
    }

}
