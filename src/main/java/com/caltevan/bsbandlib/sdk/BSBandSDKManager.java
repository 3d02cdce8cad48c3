/*
 * Acts as the single public entry point of the band SDK. A static init checks the platform level
 * and a license, either one preset through loadConfig or an encrypted JSON key stream decrypted
 * with a key from the native helper. It loads the native helper and the BandCommander, and keeps
 * the singleton only when that license is accepted. Most device operations first check the
 * connected band's feature table and the dfuRunning flag, post refusals to the main thread, and
 * otherwise delegate to BandCommander and pass its status on. Firmware updates run in a fixed
 * order: checkFirmwareVersion fills updateInfo from the server, startDfu must follow within ten
 * minutes, and the downloaded file goes to an upgrader chosen by the band's chip id. Auth sends,
 * alarm batches, version checks and downloads share one single-thread executor, so they run one
 * after another.
 */
package com.caltevan.bsbandlib.sdk;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.caltevan.bsbandlib.ConfigKeys;
import com.caltevan.bsbandlib.callback.AckListener;
import com.caltevan.bsbandlib.callback.ActionListener;
import com.caltevan.bsbandlib.callback.ActivityListener;
import com.caltevan.bsbandlib.callback.ActualSportListener;
import com.caltevan.bsbandlib.callback.AncsSwitchGetListener;
import com.caltevan.bsbandlib.callback.AncsSwitchListener;
import com.caltevan.bsbandlib.callback.BatteryListener;
import com.caltevan.bsbandlib.callback.BooleanIntListener;
import com.caltevan.bsbandlib.callback.BooleanSetListener;
import com.caltevan.bsbandlib.callback.ByteArrayListener;
import com.caltevan.bsbandlib.callback.ClearDataListener;
import com.caltevan.bsbandlib.callback.ClearSportDataListener;
import com.caltevan.bsbandlib.callback.ConfigListener;
import com.caltevan.bsbandlib.callback.ConfirmListener;
import com.caltevan.bsbandlib.callback.ConnectionCallback;
import com.caltevan.bsbandlib.callback.DeviceObjectListener;
import com.caltevan.bsbandlib.callback.DeviceStatusListener;
import com.caltevan.bsbandlib.callback.DeviceTimeListener;
import com.caltevan.bsbandlib.callback.DeviceTimeSetListener;
import com.caltevan.bsbandlib.callback.DfuListener;
import com.caltevan.bsbandlib.callback.EventListener;
import com.caltevan.bsbandlib.callback.FirmwareCheckListener;
import com.caltevan.bsbandlib.callback.FlagListener;
import com.caltevan.bsbandlib.callback.FlagStateListener;
import com.caltevan.bsbandlib.callback.HealthDataListener;
import com.caltevan.bsbandlib.callback.IncomingCallListener;
import com.caltevan.bsbandlib.callback.IncomingSmsListener;
import com.caltevan.bsbandlib.callback.MissedCallListener;
import com.caltevan.bsbandlib.callback.ModeListener;
import com.caltevan.bsbandlib.callback.OperationListener;
import com.caltevan.bsbandlib.callback.RawBytesListener;
import com.caltevan.bsbandlib.callback.RawDataListener;
import com.caltevan.bsbandlib.callback.ReplyListener;
import com.caltevan.bsbandlib.callback.RequestListener;
import com.caltevan.bsbandlib.callback.ResultListener;
import com.caltevan.bsbandlib.callback.ScanListener;
import com.caltevan.bsbandlib.callback.SitAlarmListener;
import com.caltevan.bsbandlib.callback.SitAlarmSetListener;
import com.caltevan.bsbandlib.callback.SleepAlarmArrayListener;
import com.caltevan.bsbandlib.callback.SleepAlarmListener;
import com.caltevan.bsbandlib.callback.SleepAlarmSetListener;
import com.caltevan.bsbandlib.callback.SleepSettingsListener;
import com.caltevan.bsbandlib.callback.SportsAndSleepListener;
import com.caltevan.bsbandlib.callback.SportsListListener;
import com.caltevan.bsbandlib.callback.SportsRecordListener;
import com.caltevan.bsbandlib.callback.StatusListener;
import com.caltevan.bsbandlib.callback.StopCallListener;
import com.caltevan.bsbandlib.callback.SwitchPairListener;
import com.caltevan.bsbandlib.callback.SwitchResultListener;
import com.caltevan.bsbandlib.callback.SwitchSettingListener;
import com.caltevan.bsbandlib.callback.ToggleListener;
import com.caltevan.bsbandlib.callback.UnreadSmsListener;
import com.caltevan.bsbandlib.callback.UserInfoListener;
import com.caltevan.bsbandlib.callback.UserInfoSetListener;
import com.caltevan.bsbandlib.callback.VerificationCallback;
import com.caltevan.bsbandlib.net.NetResult;
import com.caltevan.bsbandlib.net.VersionCheckCallback;
import com.caltevan.bsbandlib.net.VersionCheckTask;
import com.caltevan.bsbandlib.sleep.AlgoVersion;
import com.caltevan.bsbandlib.sleep.SleepSummary;
import com.caltevan.bsbandlib.support.AesCipher;
import com.caltevan.bsbandlib.support.Logger;
import com.caltevan.bsbandlib.util.DeviceInfo;
import com.caltevan.bsbandlib.util.HexUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BSBandSDKManager {
    private static final String TAG = "BSBandSDKManager";
    /**
     * Set only when an init path accepts a license, and cleared by release. init and both init
     * helpers refuse to run while it is true, so a second SDK instance cannot be built until
     * release has run.
     */
    private static boolean initialized = false;
    /**
     * Preset license chosen by loadConfig. When it is non-null, the constructor checks this
     * license instead of reading the key stream, and init then accepts a null or empty key stream.
     */
    private static License license = null;// license信息
    /**
     * Holds the package name plus app id and key. The constructor builds it from a preset or from
     * manifest meta-data. checkLicense reads it for the package-name check, and checkFirmware
     * sends its values to the version server.
     */
    private static AppCredential appCredential = null;// appkey appid PackageName信息
    public static String SDK_VERSION = "2.2.0";
    public static String ALGO_VERSION = AlgoVersion.VCOMB_NEW_V001.getVersion();
    /** 单例BSBandSDKManager的实例 */
    private static BSBandSDKManager instance = null;
    /**
     * Native helper loaded first by both init helpers. It supplies the key used to decrypt the key
     * file and the OTA host addresses, and release frees it.
     */
    private BSBandJniHelper jniHelper = null;
    private boolean manualDisconnect = false;
    /**
     * Set by the debug-mode config key; checkFirmware then asks the native helper for the debug
     * OTA host instead of the normal one.
     */
    private static boolean debugMode = false;// 是否调试模式
    /**
     * Receives connection events from BandCommander. Each app-facing callback is posted to the
     * main-thread handler, and onNotify decides whether the connected band is licensed before
     * authentication starts.
     */
    private BandCommander.ConnectionListener connectionListener = new BandCommander.ConnectionListener() {
        @Override
        public void onConnected() {
            Logger.i(TAG, "onFailToConnect");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    connectConfig.callback.onFailedToConnect();
                }
            });
        }

        @Override
        public void onDisconnected() {
            Logger.i(TAG, "onDisconnect");
            // While dfuRunning is set, the disconnect is not reported and updateInfo is kept, so
            // the upgrade in progress still has its firmware file, DFU name and DFU address.
            if (!dfuRunning) {
                updateInfo = null;
                // connectConfig stays null until the first connectDevice call, so a disconnect
                // before any connect attempt is reported to nobody.
                if ((connectConfig != null) && (connectConfig.callback != null)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            connectConfig.callback.onDisconnect();
                        }
                    });
                }
            }
        }

        @Override
        public void onReady() {
            // A ready link ends any update state. dfuRunning is cleared here, because the
            // upgrader's finish status does not clear it. updateInfo is dropped, so data from an
            // earlier version check is not reused for this connection.
            dfuRunning = false;
            manualDisconnect = false;
            updateInfo = null;
            // Queues the device-type query on the executor after a 500 ms pause, behind any task
            // already waiting there.
            scheduleReconnect();
        }

        @Override
        public void onError() {
            Logger.i(TAG, "onConnect");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    connectConfig.callback.onConnectSucceed();
                }
            });
        }

        @Override
        public void onNotify(DevFuncUtil.DevFuncTable devFunc) {
            Logger.i(TAG, "onCheckDevType");
            // Version data counts only when all three fields are set. A null table or any -1 skips
            // the licence check and falls through to the disconnect at the end.
            if (commander.devType != null &&
                    commander.devType.getMajorVersion() != -1 &&
                    commander.devType.getMinorVersion() != -1 &&
                    commander.devType.getRevision() != -1)
            {
                // The band's three numbers are stored shifted by one place: major becomes the
                // device type, minor the old major version, and revision the old minor version.
                // checkFirmware sends exactly these to the server, so a band reporting 7, 2 and 15
                // is checked as device type 7 at firmware major 2, minor 15.
                updateInfo = new UpdateInfo();
                updateInfo.setDeviceType(commander.devType.getMajorVersion());
                updateInfo.setOldMajorVersion(commander.devType.getMinorVersion());
                updateInfo.setOldMinorVersion(commander.devType.getRevision());
                Logger.d(TAG, "onCheckDevType--->mBSDevFunc.manufacturerID = " + commander.devType.manufacturerId);

                // Only logs each licensed manufacturer id; the decision is made by the checks
                // below.
                for (Integer supportedId : DevFuncUtil.pendingIds) {
                    Logger.d(TAG, "onCheckDevType--->MANUFACTURER_SUPPORT = " + supportedId.intValue());
                }

                // pendingIds is filled by checkLicense, so null means no license was accepted; the
                // band is then dropped through disconnectAndNotify.
                if (DevFuncUtil.pendingIds == null) {
                    commander.disconnectAndNotify();
                    return;
                }
                // An empty licensed list, which comes from a license whose devices array is empty,
                // accepts a band of any manufacturer.
                if (DevFuncUtil.pendingIds.isEmpty()) {
                    connectAfterVerify();
                    return;
                }
                // Otherwise the band's manufacturerId must equal one licensed id. parseLicense
                // masked those ids to 16 bits, so a license entry of 0x12345 only matches a band
                // reporting 0x2345.
                for (Integer supportedId : DevFuncUtil.pendingIds) {
                    if (supportedId.intValue() == commander.devType.manufacturerId) {
                        connectAfterVerify();
                        return;
                    }
                }
            }

            // Reached when the version data was incomplete or no licensed id matched. Without a
            // target device a plain disconnect is made; with one, disconnectAndNotify is called
            // instead.
            if (commander.targetDevice == null) {
                commander.disconnect();
            } else {
                commander.disconnectAndNotify();
            }
        }
    };
    /** 当前升级所使用的监听器 */
    private static DfuListener dfuListener = null;
    /**
     * Set by each connectDevice call and replaced on the next one. Its callback receives
     * connection results and supplies verification codes, and its flags choose between the
     * verification path and the auth-code path in connectAfterVerify.
     */
    private ConnectConfig connectConfig;
    /**
     * Registered only after a license is accepted, and unregistered in release under the same
     * initialized guard.
     */
    private BleStatusReceiver bleStatusReceiver;
    private BandCommander commander;
    private Context context;
    /**
     * Bound to the main looper, so every callback this class posts reaches the app on the main
     * thread.
     */
    private Handler handler = null;
    /**
     * Listener for filtered scan results. setScanCallback sets it before scanning starts, and
     * leScanCallback calls it without a null check.
     */
    private ScanListener scanListener = null;
    /**
     * Single worker thread. Auth payload sends, device-type queries, alarm batch tasks, version
     * checks and firmware downloads all queue on it and run one at a time, so a running download
     * delays every later task.
     */
    private ExecutorService executor;
    /**
     * Upgrader for the current update, chosen in onDownloaded or changeUpdateMode. It is released
     * after an error, after the finish status and in release.
     */
    private DfuOperation dfuOperation = null;
    /**
     * Key-value store passed to BandCommander on init; it also keeps the hex authentication key
     * under authentication_code_2 between connections.
     */
    private BSBandCache prefsCache;
    private BleStateListener bleStateListener = null;
    /**
     * Filters raw BLE scan results. A device is passed to scanListener only when its advertising
     * data carries a 128-bit service UUID whose bytes equal BandCommander.AUTH_KEY.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            Logger.i(TAG, "onLeScan--->" + device.getName());
            // 18 bytes is the smallest record that can hold the needed structure: one length byte,
            // one type byte and sixteen UUID bytes.
            if ((scanRecord == null) || (scanRecord.length < 18)) {
                return;
            }
            int start = 0;
            int end = 0;
            int length = scanRecord.length;
            // Scans every position and does not stop at the first match, so when several
            // structures match, the last one wins because start and end are overwritten. For
            // example, a match at i = 3 gives start 5 and end 20, which cover the sixteen UUID
            // bytes.
            for (int i = 0; i < (length - 1); i++) {
                // 长度0x11，类型0x06：128位服务UUID列表（不完整）
                if (((scanRecord[i] & 0xff) == 0x11)
                        && ((scanRecord[i + 1] & 0xff) == 0x06)
                        && ((length - (i + 1)) >= 16)) {
                    start = i + 2;
                    end = start + 16 - 1;
                }
            }
            // start is at least 2 after any match, so both being zero means no UUID structure was
            // found.
            if ((start == 0) && (end == 0)) {
                return;
            }
            // Requires at least one more byte after the UUID, so a record whose UUID ends on its
            // very last byte is rejected.
            if ((end + 1) >= length) {
                return;
            }
            // Copies the UUID backwards, from end down to start, because BLE advertising data
            // carries 128-bit UUIDs least significant byte first; scanKey[0] is therefore
            // scanRecord[end].
            byte[] scanKey = new byte[16];
            for (int i = 0; i < 16; i++) {
                scanKey[i] = (byte) (0x000000FF & scanRecord[end - i]);
            }
            boolean isMatch = true;
            // Compares byte by byte on the masked 0 to 255 values; the first difference ends the
            // check as a mismatch.
            for (int i = 0; i < 16; i++) {
                if ((0x000000FF & scanKey[i]) != (0x000000FF & BandCommander.AUTH_KEY[i])) {
                    isMatch = false;
                    break;
                }
            }
            if (!isMatch) {// 对扫描到的key不匹配，不回调
                return;
            }
            // The result is delivered on the thread that runs the scan callback; unlike other
            // callbacks here, it is not posted to the main handler.
            scanListener.onScanDevice(new DeviceInfo(device.getName(), device.getAddress(), rssi));
        }
    };
    private boolean bleStateOn = false;
    private boolean bleStateTurningOn = false;
    private boolean bleStateTurningOff = false;
    private boolean bleStateOff = false;
    private ArrayList<Byte> dataBackup = null;
    private ArrayList<Byte> settingsBackup = null;
    /** 更新信息 */
    private UpdateInfo updateInfo = null;
    /** 是否正在升级固件 */
    private boolean dfuRunning = false;
    /** 检查固件版本结果的监听 */
    private FirmwareCheckListener firmwareCheckListener = null;
    /**
     * Passes upgrader events on to the app's DfuListener on the main thread, mapping the
     * upgrader's error and status codes to the public enums.
     */
    private DfuOperation.DfuListener dfuOperationListener = new DfuOperation.DfuListener() {
        @Override
        public void onError(final DfuOperation.DfuListener.DfuError errorCode) {
            Logger.e(TAG, "DfuManager.onDfuOccurError--->" + errorCode.name());
            // Each listed error clears dfuRunning and is reported. Several internal causes become
            // DFU_ERR_OTHER_ERROR, with the upgrader's message as detail. Only a missing device
            // keeps its own code, and DFU_ERR_DFU_ERROR becomes DFU_ERR_SETUP_ERROR. Any other
            // code reaches default, which leaves dfuRunning unchanged and tells the app nothing,
            // though the upgrader is still released below.
            switch (errorCode) {
                case DFU_ERR_SDK_IS_DESTROIED:
                    dfuRunning = false;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dfuListener.onDfuOccurError(
                                    DfuListener.DfuError.DFU_ERR_OTHER_ERROR,
                                    errorCode.getMessage());
                        }
                    });
                    break;
                case DFU_ERR_CAN_NOT_FIND_DEVICE:
                    dfuRunning = false;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dfuListener.onDfuOccurError(
                                    DfuListener.DfuError.DFU_ERR_CAN_NOT_FIND_DEVICE,
                                    errorCode.getMessage());
                        }
                    });
                    break;
                case DFU_ERR_FILE_IS_WRONG:// 固件包异常
                    dfuRunning = false;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dfuListener.onDfuOccurError(
                                    DfuListener.DfuError.DFU_ERR_OTHER_ERROR,
                                    errorCode.getMessage());
                        }
                    });
                    break;
                case DFU_ERR_DFU_PROTOCOL_ERROR:
                    dfuRunning = false;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dfuListener.onDfuOccurError(
                                    DfuListener.DfuError.DFU_ERR_OTHER_ERROR,
                                    errorCode.getMessage());
                        }
                    });
                    break;
                case DFU_ERR_NO_MORE_SPACE:// 空间不足
                    dfuRunning = false;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dfuListener.onDfuOccurError(
                                    DfuListener.DfuError.DFU_ERR_OTHER_ERROR,
                                    errorCode.getMessage());
                        }
                    });
                    break;
                case DFU_ERR_DFU_ERROR:
                    dfuRunning = false;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dfuListener.onDfuOccurError(
                                    DfuListener.DfuError.DFU_ERR_SETUP_ERROR,
                                    errorCode.getMessage());
                        }
                    });
                    break;
                default:
                    break;
            }
            // 释放升级管理
            if (dfuOperation != null) {
                // Runs after every error whatever its code, so the upgrader is released before
                // another startDfu builds a new one.
                dfuOperation.release();
            }
        }

        @Override
        public void onStatus(DfuOperation.DfuListener.DfuStatus status) {
            // The preparing and start-setup stages both report DFU_STATUS_SETUP_START, so the app
            // may see that status twice in one update.
            switch (status) {
                case DFU_STATUS_PREPARING:// 准备升级
                    dfuRunning = true;
                    // 回调开始升级
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dfuListener
                                    .onDfuStatusChanged(DfuListener.DfuStatus.DFU_STATUS_SETUP_START);
                        }
                    });
                    break;
                case DFU_STATUS_START_SETUP:
                    dfuRunning = true;
                    // 回调开始升级
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dfuListener
                                    .onDfuStatusChanged(DfuListener.DfuStatus.DFU_STATUS_SETUP_START);
                        }
                    });
                    break;
                // dfuRunning stays set after the finish status; onReady clears it once the band is
                // connected and ready again.
                case DFU_STATUS_SETUP_FINISH:
                    // 释放升级管理
                    if (dfuOperation != null) {
                        dfuOperation.release();
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dfuListener
                                    .onDfuStatusChanged(DfuListener.DfuStatus.DFU_STATUS_SETUP_FINISH);
                        }
                    });
                    break;
                default:
                    break;
            }
        }

        // Progress values are passed through as the upgrader gives them; this class neither scales
        // nor checks them.
        @Override
        public void onProgress(final int progress) {
            // 通知进度
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dfuListener.onDfuSetupProgress(progress);
                }
            });
        }
    };
    /**
     * Receives FirmwareDownloader events. A finished download picks the upgrader from the band's
     * socIcId, and a failed one ends the update.
     */
    private FirmwareDownloader.DownloadListener2 downloadListener = new FirmwareDownloader.DownloadListener2() {
        @Override
        public void onContentLength(final int total) {
            Logger.i(TAG, "onDownloadStart--->" + total);
            // The app sees the download start as DFU_STATUS_PREPARING; the byte total is only
            // logged.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (dfuListener != null) {
                        dfuListener.onDfuStatusChanged(DfuListener.DfuStatus.DFU_STATUS_PREPARING);
                    }
                }
            });
        }

        // Download progress is only logged, so the app receives progress values only from the
        // upgrader's onProgress.
        @Override
        public void onProgress(float progress) {
            Logger.i(TAG, "onDownloadProgress--->" + progress);
        }

        @Override
        public void onError() {
            Logger.i(TAG, "onDownloadError--->");
            // Clearing dfuRunning lets startDfu and the other device operations run again.
            dfuRunning = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dfuListener.onDfuOccurError(
                            DfuListener.DfuError.DFU_ERR_GET_FIRMWARE_FAILED,
                            "Getting firmware file occur error !");
                }
            });
        }

        @Override
        public void onDownloaded(File file) {
            Logger.i(TAG, "onDownloadFinish--->");
            // updateInfo still holds the data from the last version check, because onDisconnected
            // does not clear it while dfuRunning is set.
            updateInfo.setFirmwareFile(file);
            dfuRunning = true;
            // Without a known device type, and for socIcId values other than 3 and 4, the band is
            // first switched by changeUpdateMode. That method then runs DfuUpdater with the DFU
            // name and address derived during the version check.
            if (commander.devType == null) {
                changeUpdateMode();
                return;
            }
            switch (commander.devType.socIcId) {
                // Chip id 3 uses DfuController, which receives the file when it is built. Chip id
                // 4 uses the OtaUpgrader singleton, whose firmware package must be set before
                // startDfu is called on it.
                case 3:
                    dfuOperation = DfuController.getInstance(context,
                            updateInfo.getFirmwareFile());
                    dfuOperation.startDfu(dfuOperationListener);
                    break;
                case 4:
                    dfuOperation = OtaUpgrader.getInstance(context);
                    // 设置固件
                    OtaUpgrader.getInstance(context).
                            setFirmwarePackage(updateInfo.getFirmwareFile());
                    dfuOperation.startDfu(dfuOperationListener);
                    break;
                default:
                    changeUpdateMode();
                    break;
            }
        }
    };

    /**
     * Fills appCredential, then creates the executor and the cache, then runs one of the two init
     * paths. The cache must exist first because BandCommander.initialize receives it. Success is
     * visible only through the static initialized flag, which init checks after construction.
     */
    private BSBandSDKManager(Context context, InputStream keyFileStream) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
        if (license != null) {
            // The two listed license types replace the credential with a preset one; any other
            // type leaves appCredential as it was.
            switch (license.getLicenseType()) {
                case LICENSE_TYPE_FORCE_TONGLIAN:
                    appCredential = AppCredential.createWalletPreset();
                    break;
                case LICENSE_TYPE_FORCE_BHSDK:
                    appCredential = AppCredential.createSdkPreset();
                    break;
                default:
                    break;
            }
            if (!hasAppCredentials()) {
                Logger.e(TAG, "INIT WARNING: some function is not supported without valid appID and appKey");
            }
            executor = Executors.newSingleThreadExecutor();
            prefsCache = BSBandCache.getInstance(context);
            initWithLicense(license);
        } else {
            // Without a preset license, the package name comes from the context and the app id and
            // key come from the manifest meta-data.
            appCredential = new AppCredential(context.getPackageName());
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo appInfo = pm.getApplicationInfo(
                        context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if ((appInfo != null) && (appInfo.metaData != null)) {
                    // appid may be declared as text or as a number. Bundle.getString returns the
                    // default for a non-string value, so a numeric 12345 is read again through
                    // getInt and becomes "12345". A missing value or a value of 0 yields null.
                    String appid = appInfo.metaData.getString("appid", null);
                    if (appid == null) {
                        int id = appInfo.metaData.getInt("appid", 0);
                        appid = Integer.toString(id);
                        if (appid.equals("0")) {
                            appid = null;
                        }
                    }
                    appCredential.setAppId(appid);
                    String appkey = appInfo.metaData.getString("appkey", null);
                    appCredential.setAppKey(appkey);
                    Logger.i(TAG, "BSBandSDKManager--->appid=" + appid + " APP_KEY="
                            + (appkey == null ? null : "******"));
                }
            }
            catch (PackageManager.NameNotFoundException nnfe) {
                // If the package cannot be looked up, both credentials stay null, so
                // hasAppCredentials later refuses the firmware check.
                appCredential.setAppId(null);
                appCredential.setAppKey(null);
            }
            if (!hasAppCredentials()) {
                Logger.e(TAG, "INIT WARNING: some function is not supported without valid appID and appKey");
            }
            executor = Executors.newSingleThreadExecutor();
            prefsCache = BSBandCache.getInstance(context);
            initWithKeyStream(keyFileStream);
        }
    }

    /**
     * 获取SDK管理的单例。
     * @return
     * BSBandSDKManager单例
     */
    public static BSBandSDKManager getInstance() {
        return instance;
    }

    /**
     * Runs in a fixed order: native library, then BandCommander, then the key file. readKeyFile
     * needs the native helper for its decryption key, and the Bluetooth state receiver is
     * registered only once a license is accepted.
     */
    private void initWithKeyStream(InputStream keyFileStream) {
        if (initialized) {
            return;// 避免对象重复生成
        }
        jniHelper = BSBandJniHelper.getInstance();
        boolean isJniReady = jniHelper.initialize();
        Logger.i(TAG, "JNI init--->" + isJniReady);
        if (!isJniReady) {
            Logger.e(TAG, "INIT FAILED: can not load native lib");
            return;
        }
        boolean isCoreReady = true;
        // commander may already exist from an earlier attempt in which only parsing failed; it is
        // then reused rather than initialized again.
        if (commander == null) {// 避免对象重复生成
            commander = BandCommander.getInstance(context);
            isCoreReady = commander.initialize(connectionListener, prefsCache);
        }
        if (!isCoreReady) {
            Logger.e(TAG, "INIT FAILED: init core failed");
            // Dropping the commander lets a later init attempt create and initialize it again.
            commander = null;
            return;
        }
        // readKeyFile returns null for an empty or unreadable stream, and parseKeyFile turns that
        // into false.
        boolean isParseOk = parseKeyFile(readKeyFile(keyFileStream));
        if (isParseOk) {
            bleStatusReceiver = new BleStatusReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            context.registerReceiver(bleStatusReceiver, intentFilter);
        }
        // Only an accepted license marks the SDK initialized; init discards the new instance when
        // this stays false.
        initialized = isParseOk;
    }

    /**
     * Same sequence as initWithKeyStream, but the license object preset by loadConfig is checked
     * directly instead of decrypting a key stream.
     */
    private void initWithLicense(License licenseInfo) {
        if (initialized) {
            return;
        }
        jniHelper = BSBandJniHelper.getInstance();
        boolean isJniReady = jniHelper.initialize();
        Logger.i(TAG, "JNI init--->" + isJniReady);
        if (!isJniReady) {
            Logger.e(TAG, "INIT FAILED: can not load native lib");
            return;
        }
        boolean isCoreReady = true;
        if (commander == null) {
            commander = BandCommander.getInstance(context);
            isCoreReady = commander.initialize(connectionListener, prefsCache);
        }
        if (!isCoreReady) {
            Logger.e(TAG, "INIT FAILED: init core failed");
            commander = null;
            return;
        }
        boolean isParseOk = checkLicense(licenseInfo);
        if (isParseOk) {
            bleStatusReceiver = new BleStatusReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            context.registerReceiver(bleStatusReceiver, intentFilter);
        }
        initialized = isParseOk;
    }

    /**
     * Accepts one key or several keys separated by '|', and skips empty pieces such as the middle
     * of "a||b". It must be called before init for a preset license to take effect, because the
     * constructor reads license.
     */
    public static void loadConfig(String keyValuePair) {
        if (TextUtils.isEmpty(keyValuePair)) {
            return;
        }
        Logger.d(TAG, "loadConfig--->" + keyValuePair);
        if (keyValuePair.contains("|")) {
            for (String pair : keyValuePair.split("\\|")) {
                if (!TextUtils.isEmpty(pair)) {
                    loadSingleConfig(pair);
                }
            }
            return;
        }
        loadSingleConfig(keyValuePair);
    }

    /**
     * Each piece must equal a ConfigKeys constant exactly; unmatched text is ignored. If both
     * license keys are given, the one loaded last wins, since both assign license.
     */
    private static void loadSingleConfig(String keyValuePair) {
        Logger.d(TAG, "loadSingleConfig--->" + keyValuePair);
        if (keyValuePair.equals(ConfigKeys.LOG_ENABLE)) {
            Logger.setEnabled(true);
        }
        if (keyValuePair.equals(ConfigKeys.DEBUG_MODE)) {
            debugMode = true;
        }
        if (keyValuePair.equals(ConfigKeys.WALLET_LICENSE)) {
            license = License.createWalletLicense();
        }
        if (keyValuePair.equals(ConfigKeys.SDK_LICENSE)) {
            license = License.createBhsdkLicense();
        }
    }

    /**
     * 初始化SDK。<br/>
     * @param context
     *            the application context object
     * @param key
     *            license file
     * @return whether the sdk is initialized or not
     */
    public static synchronized boolean init(Context context, InputStream key) {
        // Returns true only when a new instance was built and its license check passed. Any
        // failure leaves instance null, so init can be called again.
        boolean rtnFlag = false;
        // Bluetooth LE APIs such as LeScanCallback start at API level 18, so older systems are
        // refused.
        if (Build.VERSION.SDK_INT < 18) {
            Logger.e(TAG, "INIT FAILED: Android sdk must be upper 18 (4.3)");
        } else {
            try {
               // && binds tighter than ||, so the call fails for a null context, or when there is
               // no preset license and the key stream is null or reports no available bytes. With
               // a preset license the key stream may be null.
               if ((context == null) ||
                       (license == null) && ((key == null) || (key.available() <= 0))) {
                    if (key != null) {
                        // On this rejection the stream is closed here; on the accepted path
                        // readKeyFile closes it.
                        key.close();
                    }
                    Logger.e(TAG, "INIT FAILED: attrs are invalid");
                } else {
                   // instance and initialized are both cleared by release, so init works again
                   // after release but not while an instance is live.
                   if ((instance == null) && (!initialized)) {
                       instance = new BSBandSDKManager(context, key);
                       if (!initialized) {
                           instance = null;
                       }
                       rtnFlag = instance != null;
                   } else {
                       Logger.e(TAG, "INIT FAILED: can not init duplicately");
                   }
                }
            }
          catch (IOException ioe) {
                Logger.e(TAG, "INIT FAILED: attrs are invalid");
            }
        }
        return rtnFlag;
    }

    /**
     * Reads the whole stream in chunks of up to 1024 bytes, growing the buffer for each chunk,
     * then closes both streams and decrypts the result. For 2500 bytes read as 1024, 1024 and 452,
     * the buffer grows to 1024, then 2048, then 2500. It returns null when available() reports no
     * bytes.
     */
    private byte[] readKeyFile(InputStream keyStream) {
        byte[] keyFileContent = null;
        try {
            BufferedInputStream bis = new BufferedInputStream(keyStream);
            if ((bis != null) && (bis.available() > 0)) {
                byte[] tmp = new byte[1024];
                int len = 0;
                while ((len = bis.read(tmp)) > 0) {
                    if (keyFileContent == null) {
                        keyFileContent = Arrays.copyOf(tmp, len);
                    } else {
                        byte[] tmpContent = new byte[keyFileContent.length + len];
                        System.arraycopy(keyFileContent, 0, tmpContent, 0,
                                keyFileContent.length);
                        System.arraycopy(tmp, 0, tmpContent, keyFileContent.length,
                                len);
                        keyFileContent = Arrays.copyOf(tmpContent, tmpContent.length);
                    }
                }
                bis.close();
                keyStream.close();
                if ((keyFileContent != null) && (keyFileContent.length != 0)) {
                    // Only non-empty content is decrypted. The key comes from native config, so
                    // the JNI helper must be initialized before this runs.
                    String key = jniHelper.getConfigValue(BSBandJniHelper.ConfigKey.CONFIG_JNI_KEY_AES256_KEY_SDK);
                    keyFileContent = AesCipher.decrypt(key, keyFileContent);
                }
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return keyFileContent;
    }

    /**
     * Decodes the decrypted bytes as a JSON object using the platform default charset, then parses
     * and checks the license; malformed JSON gives false.
     */
    private boolean parseKeyFile(byte[] keyFileContent) {
        boolean rtnFlag = false;
        if ((keyFileContent == null) || (keyFileContent.length == 0)) {
            return rtnFlag;
        }
        try {
            JSONObject json = new JSONObject(new String(keyFileContent));
            Logger.i(TAG, "keyFile--->" + json.toString());
            rtnFlag = checkLicense(parseLicense(json));
        } catch (JSONException jsone) {
            jsone.printStackTrace();
        }
        return rtnFlag;
    }

    /**
     * Only license version 1 is accepted; any other version returns false. On success,
     * DevFuncUtil.pendingIds holds the licensed manufacturer ids that onNotify compares with each
     * connecting band.
     */
    private boolean checkLicense(License licenseInfo) {
        boolean rtnFlag = false;
        if (licenseInfo == null) {
            return rtnFlag;
        }
        switch (licenseInfo.getLicenseVersion()) {
            case 1:
                // The platform must equal the exact string "Android".
                if (!licenseInfo.getPlatform().equals("Android")) {
                    Logger.e(TAG, "PARSE FAILED: platform is not supported");
                    break;
                }
                boolean isSupportPkn = false;
                // At least one non-empty package name in the license must equal this app's package
                // name.
                for (String pkn : licenseInfo.getPackageNames()) {
                    if ((!TextUtils.isEmpty(pkn)) &&
                            (pkn.equals(appCredential.getPackageName()))) {
                        isSupportPkn = true;
                        break;
                    }
                }
                if (!isSupportPkn) {
                    Logger.e(TAG, "PARSE FAILED: package name isn't supported");
                    break;
                }
                // A null list fails the check, while an empty list passes and later lets a band of
                // any manufacturer connect.
                List<Integer> devices = licenseInfo.getManufacturerIds();
                if (devices == null) {
                    Logger.e(TAG, "PARSE FAILED: no devices supported");
                    break;
                }
                // A new list replaces the ids from any earlier check.
                DevFuncUtil.pendingIds = new ArrayList<Integer>();
                for (Integer device : devices) {
                    // A null entry stops the check with false and leaves the ids collected so far
                    // in pendingIds.
                    if (device == null) {
                        return rtnFlag;
                    }
                    Logger.i(TAG, "parseKeyFile--->device id=" + device + " " + String.format("%04x", device));
                    DevFuncUtil.pendingIds.add(device.intValue());
                }
                rtnFlag = true;
                break;
        }

        return rtnFlag;
    }

    /**
     * Builds a License from version-1 JSON, which needs the platform, apps and devices keys. Each
     * app's id becomes a package name and each device's id a manufacturer id. It returns null for
     * other versions, a missing key or an empty apps array. getJSONArray and getJSONObject throw
     * JSONException for a wrong type, which parseKeyFile catches.
     */
    private License parseLicense(JSONObject json) throws JSONException {
        License rtnData = null;
        if (json == null) {
            return rtnData;
        }
        Logger.i(TAG, "parseKeyFile--->" + json.toString());
        // A missing or non-numeric version reads as 0, falls through the switch and gives null.
        int version = json.optInt("version", 0);
        switch (version) {
            case 1:
                if ((json.has("platform")) && (json.has("apps")) &&
                        (json.has("devices")))
                {
                    rtnData = new License();
                    rtnData.setDescription(json.optString("desc", ""));
                    rtnData.setPlatform(json.optString("platform", ""));
                    rtnData.setLicenseVersion(version);
                    JSONArray apps = json.optJSONArray("apps");
                    if ((apps == null) || (apps.length() == 0)) {
                        Logger.e(TAG, "PARSE FAILED: can not parse package name");
                        return null;
                    }
                    int len = apps.length();
                    JSONObject app = null;
                    List<String> packageNames = new ArrayList<String>();
                    for (int i = 0; i < len; i++) {
                        app = apps.getJSONObject(i);
                        if (app != null) {
                            // An app entry without an id adds an empty string, which checkLicense
                            // skips.
                            packageNames.add(app.optString("id", ""));
                        }
                    }
                    rtnData.setPackageNames(packageNames);
                    JSONArray device = json.getJSONArray("devices");
                    if (device == null) {
                        Logger.e(TAG, "PARSE FAILED: can not parse devices support");
                        return null;
                    }
                    len = device.length();
                    JSONObject dev = null;
                    List<Integer> devices = new ArrayList<Integer>();
                    for (int i = 0; i < len; i++) {
                        dev = device.getJSONObject(i);
                        if (dev != null) {
                            // Ids are masked to 16 bits, so 0x12345 becomes 0x2345, -1 becomes
                            // 0xFFFF and a missing id becomes 0.
                            devices.add(Integer.valueOf(dev.optInt("id", 0) & 65535));
                        }
                    }
                    rtnData.setManufacturerIds(devices);
                } else {
                    Logger.e(TAG, "PARSE FAILED: license format is wrong");
                }
                break;
        }
        return rtnData;
    }

    /**
     * 判断是否配置了appId和appKey
     *
     * @return
     */
    private boolean hasAppCredentials() {
        // Both the app id and the app key must be non-empty; checkFirmwareVersion refuses to run
        // otherwise.
        boolean flagKey = (!TextUtils.isEmpty(appCredential.getAppId())) &&
                (!TextUtils.isEmpty(appCredential.getAppKey()));
        return flagKey;
    }

    /**
     * The listener receives only the final on and off states passed on by BleStatusReceiver.
     */
    public void setBleStateListener(BleStateListener listener) {
        bleStateListener = listener;
    }

    /**
     * 系统注销时调用。
     */
    public synchronized void release() {
        // Does nothing unless init succeeded. Afterwards init can build a new instance, because
        // initialized and instance are both cleared below.
        if (!initialized) {
            return;
        }
        if (dfuOperation != null) {
            dfuOperation.release();
        }
        // The receiver was registered on a successful init, which the initialized guard above
        // ensures.
        context.unregisterReceiver(bleStatusReceiver);
        initialized = false;
        if (jniHelper != null) {
            jniHelper.release();
        }
        commander = null;
        instance = null;
    }
    
    /**
     * Runs the device-type query on the executor after a 500 ms pause; an interrupt during the
     * pause skips the query.
     */
    private void scheduleReconnect() {
       executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500L);
                    commander.checkDeviceType();
                }
                catch (InterruptedException e) {
                }
            }
        });
    }
    
    /**
     * Starts authentication once a licensed band is accepted. With verification required, the app
     * decides through VerificationCallback and may supply a 32-character hex key. Otherwise
     * sendAuthCode uses the stored key or a random one.
     */
    private void connectAfterVerify() {
        if (connectConfig == null) {
            return;
        }
        if (commander.targetDevice == null) {
            return;
        }
        // The cast holds because FLAG_VERIFY is set only by the connectDevice overloads that take
        // a VerificationCallback.
        if (connectConfig.verifyRequired) {
            ((VerificationCallback) connectConfig.callback).onVerificationResult(
                    commander.devType,
                    new VerificationCallback.VerificationResultCallback() {
                @Override
                public void onVerified(boolean canConnect, String authCode) {
                    // A refusal disconnects through startScan, which sets manualDisconnect and
                    // calls disconnect, and then reports onFailedToConnect on the main thread.
                    if (!canConnect) {
                        BSBandSDKManager.this.startScan();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                connectConfig.callback.onFailedToConnect();
                            }
                        });
                        return;
                    }
                    byte[] authKey = null;
                    // authCode must be 32 hex characters, which decode to 16 bytes. An empty,
                    // wrongly sized or undecodable code gets a fresh random key instead; for
                    // example, a 30-character code falls back to a random key.
                    if ((TextUtils.isEmpty(authCode)) ||
                            (authCode.length() != 32))
                    {
                        authKey = randomKey();
                    } else {
                        authKey = HexUtils.hexToBytes(authCode);
                        if ((authKey == null) || (authKey.length != 16)) {
                            authKey = randomKey();
                        }
                    }
                    sendAuthBytes(authKey);
                }
            });
        } else {
            sendAuthCode();
        }
    }

    /**
     * @category 设备鉴权
     */
    private void sendAuthCode() {
        // Sends the auth payload from the executor after a 500 ms pause; if the thread is
        // interrupted during the pause, nothing is sent.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500L);
                    byte[] buildCode = buildAuthCode();
                    if (buildCode != null) {
                        commander.sendPayload(buildCode);
                    }
                }
                catch (InterruptedException e) {
                }
            }
        });
    }
    
    /**
     * Same timing as sendAuthCode, but with the key chosen in connectAfterVerify.
     */
    private void sendAuthBytes(final byte[] key) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500L);
                    byte[] buildCode = buildAuthCodeWithKey(key);
                    if (buildCode != null) {
                        commander.sendPayload(buildCode);
                    }
                }
                catch (InterruptedException e) {
                }
            }
        });
    }

    /**
     * Builds the 22-byte auth payload from 6 ASCII digits followed by the 16-byte key. The key is
     * stored as hex under authentication_code_2, so a later connection in non-random mode can
     * reuse it.
     */
    private byte[] buildAuthCode() {
        byte[] tmpKey = null;
        byte[] tmpShowNum = null;
        String showNum = "";
        // In random mode every connection gets a new key, and the app is asked for the code to
        // show.
        if (connectConfig.randomCode) {
            tmpKey = randomKey();
            showNum = connectConfig.callback.onReuqestVerificationCode();
        } else {
            // Otherwise the saved key is reused, and the app is asked for a code only when no key
            // is saved. When a key is reused, showNum stays empty, so formatShowNum sends 888888.
            String strKey = prefsCache.getStringData("authentication_code_2", "");
            if (TextUtils.isEmpty(strKey)) {
                tmpKey = randomKey();
                showNum = connectConfig.callback.onReuqestVerificationCode();
            } else {
                tmpKey = HexUtils.hexToBytes(strKey);
            }
        }
        // For example, the code 123456 becomes the bytes 0x31 to 0x36 at positions 0 to 5, and the
        // key fills positions 6 to 21.
        tmpShowNum = formatShowNum(showNum, 6);
        byte[] authCode = new byte[tmpShowNum.length + tmpKey.length];
        System.arraycopy(tmpShowNum, 0, authCode, 0, tmpShowNum.length);
        System.arraycopy(tmpKey, 0, authCode, tmpShowNum.length, tmpKey.length);
        prefsCache.saveStringData("authentication_code_2", HexUtils.bytesToHex(tmpKey, true));

        return authCode;
    }
    
    /**
     * Uses the same layout as buildAuthCode, 6 digit bytes then the key. The app is always asked
     * for a code here, and the key is saved for later connections; connectAfterVerify always
     * passes a non-null key.
     */
    private byte[] buildAuthCodeWithKey(byte[] key) {
        byte[] tmpShowNum = null;
        tmpShowNum = formatShowNum(connectConfig.callback.onReuqestVerificationCode(), 6);
        byte[] authCode = new byte[tmpShowNum.length + key.length];
        System.arraycopy(tmpShowNum, 0, authCode, 0, tmpShowNum.length);
        System.arraycopy(key, 0, authCode, tmpShowNum.length, key.length);
        prefsCache.saveStringData("authentication_code_2", HexUtils.bytesToHex(key, true));
        return authCode;
    }
    
    /**
     * Returns exactly lengthLimit ASCII digit bytes, replacing any input that is not exactly that
     * many digits with eights. With the default of 6, both "12345" and "12a456" become 888888.
     */
    private byte[] formatShowNum(String srcNum, int lengthLimit) {
        String showNum = srcNum;
        if (lengthLimit < 1) {
            lengthLimit = 6;
        }
        if (!isDigits(showNum, lengthLimit)) {
            showNum = "";
        }
        if (TextUtils.isEmpty(showNum)) {
            for (int i = 0; i < lengthLimit; i++) {
                showNum += "8";
            }
        }
        Logger.d(TAG, "formatShowNum--->" + showNum);
        byte[] rtnShowNum = new byte[lengthLimit];
        for (int i = 0; i < rtnShowNum.length; i++) {
            // Each digit character maps to its ASCII code, from 48 for '0' through 57 for '9'.
            rtnShowNum[i] = ((byte) (0x000000FF & (byte) showNum.charAt(i)));
        }
        return rtnShowNum;
    }

    /**
     * 判断一个字符串是否为指定长度且全是数字
     *
     * @param text
     * @param expectedLength
     * @return
     */
    private boolean isDigits(String text, int expectedLength) {
        // Rejects null, empty and any string whose length differs from expectedLength before any
        // character is read.
        if ((TextUtils.isEmpty(text)) || (text.length() != expectedLength)) {
            return false;
        }
        for (int i = 0; i < expectedLength; i++) {
            char c = text.charAt(i);
            // 48 to 57 are the ASCII codes of '0' to '9', so any other character rejects the text.
            if ((c < 48) || (c > 57)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Draws 16 bytes from SecureRandom; nextInt(255) gives each byte a value from 0 to 254.
     */
    private byte[] randomKey() {
        SecureRandom ran = new SecureRandom();
        byte[] authKey = new byte[16];
        for (int i = 0; i < authKey.length; i++) {
            authKey[i] = ((byte) (ran.nextInt(255) & 0x000000FF));
        }
        return authKey;
    }

    /**
     * 开始扫描。<br/>
     * 扫描到目标设备将会通过@see ScanListener.onScanDevice(DeviceInfo
     * deviceInfo)回调出来，如果需要停止扫描调用@see BSBandSDKManager#stopScan()
     *
     * @return 操作是否成功
     */
    public boolean setScanCallback(ScanListener cb) {
        // A null listener starts nothing and returns false. Otherwise the listener is kept for
        // leScanCallback, which filters results before calling it.
        if (cb == null) {
            return false;
        }
        scanListener = cb;
        return commander.startScanning(leScanCallback);
    }

    /**
     * 停止扫描。
     */
    public void stopScan() {
        commander.stopScanning();
    }

    /**
     * 连接后是否要鉴权，鉴权的规则是通过回调函数取得的。
     * @param deviceAddr
     *            设备mac地址
     * @param callback
     *
     * @return 操作是否成功
     */
    public synchronized boolean connectDevice(String deviceAddr,
                                              @android.support.annotation.NonNull VerificationCallback callback) {
        // An empty address is refused; the address is wrapped in a DeviceInfo with an empty name.
        if (TextUtils.isEmpty(deviceAddr)) {
            return false;
        }
        return connectDevice(new DeviceInfo("", deviceAddr), callback);
    }

    /**
     * 连接后是否要鉴权，鉴权的规则是通过回调函数取得的。
     *
     * @param deviceInfo
     *            封装了设备的信息@see DeviceInfo
     * @param callback
     * @return
     */
    public synchronized boolean connectDevice(DeviceInfo deviceInfo,
                                              @android.support.annotation.NonNull VerificationCallback callback) {
        Logger.i(TAG, "connectDevice--->stop scan");
        if (callback == null) {
            return false;
        }
        // Only FLAG_VERIFY is set, so randomCode is false and connectAfterVerify hands the
        // decision to the app's verification callback.
        int flags = ConnectConfig.FLAG_VERIFY;
        // Replaces the config of any earlier connection attempt, whose callback then stops
        // receiving events.
        connectConfig = new ConnectConfig(callback, flags);
        return commander.connect(deviceInfo);
    }

    /**
     * 使用鉴权码建立连接。<br/>
     * deviceAddr -> 设备mac地址<br/>
     * @category 连接的处理
     */
    public synchronized boolean connectDevice(String deviceAddr,
                                              boolean bUseRandomCode, @android.support.annotation.NonNull ConnectionCallback callback) {
        if (TextUtils.isEmpty(deviceAddr)) {
            return false;
        }
        return connectDevice(new DeviceInfo("", deviceAddr), bUseRandomCode,
                callback);
    }

    public synchronized boolean connectDevice(DeviceInfo deviceInfo,
            boolean bUseRandomCode, @android.support.annotation.NonNull ConnectionCallback callback) {
        if (callback == null) {
            return false;
        }
        // bUseRandomCode adds FLAG_RANDOM_CODE. With it, buildAuthCode makes a new key for every
        // connection; without it, the saved key is reused when there is one.
        int flags = 0;
        if (bUseRandomCode) {
            flags |= ConnectConfig.FLAG_RANDOM_CODE;
        }
        connectConfig = new ConnectConfig(callback, flags);

        return commander.connect(deviceInfo);
    }

    /**
     * 断开当前设备
     */
    public synchronized boolean startScan() {
        // Despite its name, this disconnects the current band after setting manualDisconnect; it
        // returns false after release, when commander is null.
        manualDisconnect = true;
        return (commander == null) ? false : commander.disconnect();
    }

    /**
     * 设置设备的模式
     *
     * @category 设备相关操作 同步接口
     */
    public synchronized boolean setMode(boolean mode, int grid) {
        // Refused while an update runs, or when the band's feature table is known and has APDU
        // disabled. With no table yet (devType null), the request is passed on to the commander.
        if (((commander.devType != null) && (!commander.devType.apduEnabled)) || (dfuRunning)) {
            return false;
        }
        return commander.setMode(mode, grid);
    }

    public void setMode(final boolean mode, final int grid,
            final ToggleListener callback) {
        // The asynchronous forms post refusals to the main thread instead of returning a value.
        // The feature check comes before the DFU check, so an unsupported band gets
        // FUNCTION_UNSUPPORTED even during an update.
        if ((commander.devType != null) && (!commander.devType.apduEnabled)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onToggle(CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, false);
                    }
                }
            });
            return;
        }
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onToggle(CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, false);
                    }
                }
            });
            return;
        }
        // The commander's result is forwarded as it arrives and is not posted to the main thread
        // again here.
        commander.setModeAsync(mode, grid, new BandCommander.BoolCallback() {
            @Override
            public void onBool(CommandStatus status, boolean value) {
                if (callback != null) {
                    callback.onToggle(status, value);
                }
            }
        });
    }

    /**
     * 读取设备信息
     *
     * @category 设备相关操作 同步接口
     */
    public synchronized ArrayList<Byte> readInfo(int differ) {
        // Same gates as the synchronous setMode; null is returned when the request is refused.
        if (((commander.devType != null) && (!commander.devType.apduEnabled)) || (dfuRunning)) {
            return null;
        }
        return commander.readInfo(differ);
    }

    /**
     * Same gates and order as the asynchronous setMode; the callback receives null data on
     * refusal.
     */
    public void readInfo(int differ, final RawBytesListener callback) {
        if ((commander.devType != null) && (!commander.devType.apduEnabled)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onRawBytes(CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null);
                    }
                }
            });
            return;
        }
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onRawBytes(CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, null);
                    }
                }
            });
            return;
        }
        commander.readInfoAsync(differ, new BandCommander.RawBytesCallback() {
            @Override
            public void onResult(CommandStatus status, ArrayList<Byte> data) {
                if (callback != null) {
                    callback.onRawBytes(status, data);
                }
            }
        });
    }

    /**
     * @category 收发数据
     */
    public synchronized ArrayList<Byte> transceive(ArrayList<Byte> data,
            int timeout) {
        // Blocks for the exchange and passes timeout to the commander unchanged; null is returned
        // when the request is refused.
        if (((commander.devType != null) && (!commander.devType.apduEnabled)) || (dfuRunning)) {
            return null;
        }
        return commander.transceive(data, timeout);
    }

    public void transceive(ArrayList<Byte> data, int timeout,
            final RawDataListener callback) {
        if ((commander.devType != null) && (!commander.devType.apduEnabled)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onRawData(CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null);
                    }
                }
            });
            return;
        }
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onRawData(CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, null);
                    }
                }
            });
            return;
        }
        // Uses the same APDU gate; data and timeout are passed through unchanged.
        commander.sendCommandAsync(data, timeout, new BandCommander.ByteListCallback() {
            @Override
            public void onBytes(CommandStatus status, ArrayList<Byte> data) {
                if (callback != null) {
                    callback.onRawData(status, data);
                }
            }
        });
    }

    /**
     * 获取功能表
     *
     * @return 当前连接设备的功能表
     * @category 设备相关操作
     */
    public DevFuncUtil.DevFuncTable getDeviceFunc() {
        // The feature table read when the band connects; it is null before it has been read and
        // after release.
        return (commander == null) ? null : commander.devType;
    }

    /**
     * 获取当前电量，失败时返回-1
     *
     * @category 设备相关操作
     */
    public void getBattery(final BatteryListener callback) {
        // Battery reads have no feature check; only a running update refuses them, reporting -1.
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onGetDeviceBattery(CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING,
                                -1);
                    }
                }
            });
            return;
        }
        // Reads the band's reminder settings, which include the battery level; any failure status
        // is reported with -1 instead of a level.
        commander.queryDeviceInfo(true,
                new BandCommander.InfoCallback() {
                    @Override
                    public void onInfo(CommandStatus status,
                            ReminderSettings settings) {
                        if (!status
                                .equals(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {
                            if (callback != null) {
                                callback.onGetDeviceBattery(status, -1);
                            }
                            return;
                        }
                        if (callback != null) {
                            callback.onGetDeviceBattery(status,
                                    settings.getBattery());
                        }
                    }
                });
    }

    /**
     * 设置用户信息
     *
     * @category 设备相关操作
     */
    public void setUserInfo(UserProfile profile,
            final UserInfoSetListener callback) {
        // Only a running update blocks this; the profile is sent through sendSettings with no
        // feature check.
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSetUserInfo(CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        commander.sendSettings(profile, new BandCommander.AckCallback() {
            @Override
            public void onCmdFinished(CommandStatus status) {
                if (callback != null) {
                    callback.onSetUserInfo(status);
                }
            }
        });
    }

    /**
     * @category 设置闹钟
     */
    public void setSleepAlarm(AlarmSetting2 setting,
            final SleepAlarmSetListener callback) {
        // This single-alarm form needs the old alarm protocol. It then delegates to slot 0 of the
        // indexed form, which also requires alarmEnabled and a known feature table.
        if (((commander.devType != null)) && (!commander.devType.oldAlarmEnabled)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSetSleepAlarm(
                                CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSetSleepAlarm(
                                CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        setSleepAlarm(0, setting, callback);
    }

    /**
     * Read, modify, write: the current reminder settings are read, only the five sit fields are
     * replaced, and the whole block is sent back, so alarm values held in the same block are kept.
     */
    public void setSitAlarm(final SitReminder reminder,
            final SitAlarmSetListener callback) {
        if (((commander.devType != null)) && (!commander.devType.longSitReminder)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSetSitAlarm(
                                CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSetSitAlarm(
                                CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        // A null reminder is rejected before anything is read from the band.
        if (reminder == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSetSitAlarm(CommandStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
                    }
                }
            });
            return;
        }
        commander.queryDeviceInfo(false,
                new BandCommander.InfoCallback() {
                    @Override
                    public void onInfo(CommandStatus status,
                            ReminderSettings settings)
                    {
                        if (!status
                                .equals(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {
                            if (callback != null) {
                                callback.onSetSitAlarm(status);
                            }
                            return;
                        }
                        // Overwrites only the sit-reminder fields of the settings just read.
                        settings.setSitStart(reminder.getSitStartHour());
                        settings.setSitEnd(reminder.getSitEndHour());
                        settings.setSitRepeat(reminder.getRepeat());
                        settings.setSitInterval(reminder.getInterval());
                        settings.setSitOpen(reminder.isOpen());
                        if (settings == null) {
                            if (callback != null) {
                                callback.onSetSitAlarm(
                                        CommandStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
                            }
                            return;
                        }
                        commander.sendConfig(settings, true,
                                new BandCommander.ClearCallback() {
                                    @Override
                                    public void onFinish(
                                            CommandStatus status) {
                                        if (callback != null) {
                                            callback.onSetSitAlarm(status);
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * @category 读取用户信息
     */
    public void getUserInfo(final UserInfoListener callback) {
        // Only a running update blocks reading the profile; no feature check applies.
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onGetUserInfo(
                                CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING,
                                null);
                    }
                }
            });
            return;
        }
        commander.queryConfig(new BandCommander.ConfigCallback() {
            @Override
            public void onConfigResult(CommandStatus status,
                    UserProfile config) {
                if (callback != null) {
                    callback.onGetUserInfo(status, config);
                }
            }
        });
    }

    /**
     * @category 获取闹钟信息
     */
    public void getSleepAlarm(final SleepAlarmListener callback) {
        // Needs the old alarm protocol. The wrapper listener below turns the indexed result into
        // onGetSleepAlarm and leaves its other two callbacks empty.
        if (((commander.devType != null)) && (!commander.devType.oldAlarmEnabled)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onGetSleepAlarm(CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED,
                                null);
                    }
                }
            });
            return;
        }
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onGetSleepAlarm(CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING,
                                null);
                    }
                }
            });
            return;
        }
        SleepAlarmArrayListener temp = new SleepAlarmArrayListener() {
            @Override
            public void onGetSleepAlarmByIndex(CommandStatus status,
                    int index, AlarmSetting2 alarmSetting) {
                if (callback != null) {
                    callback.onGetSleepAlarm(status, alarmSetting);
                }
            }

            @Override
            public void onGetSleepAlarmArray(CommandStatus status,
                    AlarmSetting2[] array) {
            }

            @Override
            public void onGetSleepAlarm(CommandStatus status,
                    AlarmSetting2 setting) {
            }
        };

        // Reads caller slot 0, which on a band with the old protocol is the alarm held in the
        // reminder settings block.
        getSleepAlarm(0, temp);
    }

    /**
     * Reads the reminder settings block and copies its five sit fields into a new SitReminder; a
     * failure reports a null reminder.
     */
    public void getSitAlarm(final SitAlarmListener callback) {
        if (((commander.devType != null)) && (!commander.devType.longSitReminder)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onGetSitAlarm(CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED,
                                null);
                    }
                }
            });
            return;
        }
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onGetSitAlarm(CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING,
                                null);
                    }
                }
            });
            return;
        }
        commander.queryDeviceInfo(true,
                new BandCommander.InfoCallback() {
                    @Override
                    public void onInfo(CommandStatus status,
                            ReminderSettings settings)
                    {
                        if (!status
                                .equals(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {
                            if (callback != null) {
                                callback.onGetSitAlarm(status, null);
                            }
                            return;
                        }
                        SitReminder reminder = new SitReminder();
                        reminder.setSitStartHour(settings.getSitStart());
                        reminder.setSitEndHour(settings.getSitEnd());
                        reminder.setOpen(settings.isSitOpen());
                        reminder.setRepeat(settings.getSitRepeat());
                        reminder.setInterval(settings.getSitInterval());
                        if (callback != null) {
                            callback.onGetSitAlarm(status, reminder);
                        }
                    }
                });
    }

    /**
     * @category 设置闹钟
     */
    public synchronized void setSleepAlarm(int index, final AlarmSetting2 setting,
            final SleepAlarmSetListener callback)
    {
        // Checks run in this order: alarm support, running update, known feature table, index
        // range and non-null setting. Each failure is posted to the main thread.
        if (((commander.devType != null)) && (!commander.devType.alarmEnabled)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSetSleepAlarm(CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSetSleepAlarm(CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        // The slot count and the alarm protocols come from the device type: until it has been
        // read (no band connected), nothing can be set.
        if (commander.devType == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSetSleepAlarm(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                    }
                }
            });
            return;
        }
        // Valid indexes run from 0 to getAlarmMaxCount() - 1; a maximum of 5 allows 0 to 4.
        if ((index < 0) ||
             (index > commander.devType.getAlarmMaxCount() - 1) || setting == null)
        {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSetSleepAlarm(
                                CommandStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
                    }
                }
            });
            return;
        }
        // On a band that has the old alarm, slot 0 is stored inside the reminder settings block.
        // The block is read, its four alarm fields replaced and the whole block written back.
        if (index == 0) {
            if (commander.devType.oldAlarmEnabled) {
                commander.queryDeviceInfo(false,
                        new BandCommander.InfoCallback() {
                            @Override
                            public void onInfo(CommandStatus status,
                                    ReminderSettings settings)
                            {
                                if (!status
                                        .equals(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {
                                    if (callback != null) {
                                        callback.onSetSleepAlarm(status);
                                    }
                                    return;
                                }
                                settings.setAlarmHour(setting.getHour());
                                settings.setAlarmMinute(setting.getMinute());
                                settings.setAlarmOpen(setting.isOpen());
                                settings.setAlarmRepeat(setting.getRepeat());
                                commander.sendConfig(settings, true,
                                        new BandCommander.ClearCallback() {
                                            @Override
                                            public void onFinish(
                                                    CommandStatus status)
                                            {
                                                if (callback != null) {
                                                    callback.onSetSleepAlarm(status);
                                                }
                                            }
                                        });
                            }
                        });
                return;
            }
            // Without the old alarm, caller slot 0 is the first new-protocol alarm.
            if (commander.devType.newAlarmEnabled) {
                commander.setDeviceSettings(index, setting,
                        new BandCommander.CommandCallback() {
                            @Override
                            public void onResult(CommandStatus status) {
                                if (callback != null) {
                                    callback.onSetSleepAlarm(status);
                                }
                            }
                        });
                return;
            }
        } else if (commander.devType.newAlarmEnabled) {
            // 旧协议闹钟占用第0个位置
            final int add = (commander.devType.oldAlarmEnabled) ? 1 : 0;
            // The old alarm takes caller slot 0, so new-protocol slots shift down by one. With
            // oldAlarmEnabled, caller index 3 becomes device slot 2; without it, index 3 stays 3.
            commander.setDeviceSettings(index - add, setting,
                    new BandCommander.CommandCallback() {
                        @Override
                        public void onResult(CommandStatus status) {
                            if (callback != null) {
                                callback.onSetSleepAlarm(status);
                            }
                        }
                    });
            return;
        }
        // Reached when the band has neither protocol for the requested slot, for example index 1
        // on a band with only the old alarm.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSetSleepAlarm(
                            CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                }
            }
        });
    }

    /**
     * 指定获取某个位置的闹钟信息
     * @category 获取闹钟信息
     */

    public synchronized void getSleepAlarm(final int index, final SleepAlarmArrayListener callback) {
        // Mirrors the indexed setter with the same check order and the same slot mapping; every
        // callback reports the caller's index, not the device slot.
        if (((commander.devType != null)) && (!commander.devType.alarmEnabled)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onGetSleepAlarmByIndex(
                                CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED,
                                index, null);
                    }
                }
            });
            return;
        }
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onGetSleepAlarmByIndex(
                                CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING,
                                index, null);
                    }
                }
            });
            return;
        }
        if (commander.devType == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onGetSleepAlarmByIndex(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, index, null);
                    }
                }
            });
            return;
        }
        if ((index < 0) || (index > commander.devType.getAlarmMaxCount() - 1)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onGetSleepAlarmByIndex(
                                CommandStatus.CMD_STATUS_ILLEGAL_ARGUMENTS,
                                index, null);
                    }
                }
            });
            return;
        }
        if (index == 0) {
            if (commander.devType.oldAlarmEnabled) {
                // Reads the reminder settings and copies its four alarm fields into a new
                // AlarmSetting2.
                commander.queryDeviceInfo(true,
                        new BandCommander.InfoCallback() {
                            @Override
                            public void onInfo(CommandStatus status,
                                    ReminderSettings settings)
                            {
                                if (!status
                                        .equals(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {
                                    if (callback != null) {
                                        callback.onGetSleepAlarmByIndex(status,index, null);
                                    }
                                    return;
                                }
                                AlarmSetting2 setting = new AlarmSetting2();
                                setting.setHour(settings.getAlarmHour());
                                setting.setMinute(settings.getAlarmMinute());
                                setting.setOpen(settings.isAlarmOpen());
                                setting.setRepeat(settings.getAlarmRepeat());
                                // Only logs whether the callback runs on the main looper.
                                Logger.d(TAG,
                                        "is UIThread:"
                                                + Looper.myLooper().equals(
                                                        Looper.getMainLooper()));
                                if (callback != null) {
                                    callback.onGetSleepAlarmByIndex(status, index,
                                            setting);
                                }
                            }
                        });
                return;
            }
            if (commander.devType.newAlarmEnabled) {
                commander.getDeviceConfig(index,
                        new BandCommander.IntResultCallback() {
                            @Override
                            public void onResult(CommandStatus status,
                                    int index2, AlarmSetting2 setting)
                            {
                                if (callback != null) {
                                    callback.onGetSleepAlarmByIndex(status,
                                            index, setting);
                                }
                            }
                        });
                return;
            }
        } else {
            if (commander.devType.newAlarmEnabled) {
                // 旧协议闹钟占用第0个位置
                final int adds = (commander.devType.oldAlarmEnabled) ? 1 : 0;
                // index2 from the band is ignored and the callback reports the caller's index, so
                // caller index 3 read from device slot 2 is reported as 3.
                commander.getDeviceConfig(index - adds, new BandCommander.IntResultCallback() {
                            @Override
                            public void onResult(CommandStatus status,int index2, AlarmSetting2 setting) {
                                if (callback != null) {
                                    callback.onGetSleepAlarmByIndex(status,index, setting);
                                }
                            }
                        });
                return;
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onGetSleepAlarmByIndex(
                            CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED,
                            index, null);
                }
            }
        });
    }

    /**
     * 设置所有定时闹钟
     * @category 设置闹钟
     */
    public void setSleepAlarm(AlarmSetting2[] settings,
            final SleepAlarmSetListener callback)
    {
        // Writes array[0], array[1] and so on to caller slots 0, 1 and so on. The array may be
        // shorter than the maximum, which leaves the higher slots untouched.
        if (((commander.devType != null)) && (!commander.devType.alarmEnabled)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSetSleepAlarm(CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSetSleepAlarm(CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        // An empty array is rejected before the feature table is needed.
        if ((settings == null) || (settings.length == 0)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSetSleepAlarm(
                                CommandStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
                    }
                }
            });
            return;
        }
        if (commander.devType == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSetSleepAlarm(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                    }
                }
            });
            return;
        }
        // More entries than the band has slots is illegal; with a maximum of 5, six entries are
        // rejected.
        if (settings.length > commander.devType.getAlarmMaxCount()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSetSleepAlarm(
                                CommandStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
                    }
                }
            });
            return;
        }
        // Every entry is checked before any is sent, so one null entry means nothing is written.
        for (AlarmSetting2 s : settings) {
            if (s == null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSetSleepAlarm(
                                CommandStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
                        }
                    }
                });
                return;
            }
        }
        // The task runs on the executor, issues the per-slot writes from there and reports one
        // combined result.
        SleepAlarmSetTask task = new SleepAlarmSetTask(callback, settings);
        executor.execute(task);
    }

    /**
     * 获取所有闹钟
     */
    public void getSleepAlarmArray(final SleepAlarmArrayListener callback) {
        // Reads every slot from 0 to getAlarmMaxCount() - 1 through SleepAlarmArrayTask; the array
        // is returned only when every read succeeds.
        if (((commander.devType != null)) && (!commander.devType.alarmEnabled)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onGetSleepAlarmArray(
                                CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED,
                                null);
                    }
                }
            });
            return;
        }
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onGetSleepAlarmArray(
                                CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING,
                                null);
                    }
                }
            });
            return;
        }
        if (commander.devType == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onGetSleepAlarmArray(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, null);
                    }
                }
            });
            return;
        }
        SleepAlarmArrayTask task = new SleepAlarmArrayTask(callback,
                commander.devType.getAlarmMaxCount());

        executor.execute(task);
    }

    /**
     * 设置设备时间
     *
     * @category 设备时间设置
     */
    public void setDeviceTime(final DeviceTimeSetListener callback) {
        // Only a running update blocks this, and the caller passes no time value; syncDeviceTime
        // receives just the callback.
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSetDeviceTime(
                                CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        commander.syncDeviceTime(new BandCommander.CompleteCallback() {
            @Override
            public void onComplete(CommandStatus status) {
                if (callback != null) {
                    callback.onSetDeviceTime(status);
                }
            }
        });
    }

    /**
     * @category 设备时间获取
     */
    public void getDeviceTime(final DeviceTimeListener callback) {
        // A refusal reports time 0 and a null time zone.
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onDeviceTime(
                                CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING,
                                0L, null);
                    }
                }
            });
            return;
        }
        commander.getDeviceTime(new BandCommander.DeviceTimeCallback() {
            @Override
            public void onTime(CommandStatus status, long devTime,
                    TimeZone timeZone) {
                if (callback != null) {
                    callback.onDeviceTime(status, devTime, timeZone);
                }
            }
        });
    }

    /**
     * Private helper that needs the new sport protocol and calls commander.getAlarm with true;
     * getSportsAndSleepData calls it with false.
     */
    private void getSportsList(final SportsListListener callback) {
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSportsList(
                                CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING,null);
                    }
                }
            });
            return;
        }
        // Here the DFU check comes first, so a running update is reported even on a band without
        // the new sport protocol.
        if ((commander.devType != null) && (!commander.devType.newProtocolSport)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSportsList(
                                CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED,
                                null);
                    }
                }
            });
            return;
        }
        commander.getAlarm(true, callback);
    }

    /**
     * Private helper gated on newProtocolSleep; refusals report null for both the summary and the
     * samples.
     */
    private void getSportsRecords(final SportsRecordListener callback) {
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSportsRecords(
                                CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING,
                                null, null);
                    }
                }
            });
            return;
        }
        if ((commander.devType != null) && (!commander.devType.newProtocolSleep)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSportsRecords(
                                CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED,
                                null, null);
                    }
                }
            });
            return;
        }
        commander.getCurrentInfo(true, callback);
    }

    /**
     * 获取健康数据
     */
    public void getHealthData(final HealthDataListener callback) {
        // Refused during an update, or when the band's feature table is known and lacks health
        // data.
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onGetHealthData(
                                CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING,null);
                    }
                }
            });
            return;
        }
        if ((commander.devType != null) && (!commander.devType.healthDataEnabled)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onGetHealthData(
                                CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED,null);
                    }
                }
            });
            return;
        }
        commander.getHealthData(true, callback);
    }

    /**
     * 获取运动和睡眠数据。回调对象若声明了onGetSportsAndSleepDataWithOriData方法，则通过反射调用该方法。
     */
    public void getSportsAndSleepData(final SportsAndSleepListener callback) {
        // The method is looked up first, so every result path, refusals included, can use the
        // extended callback. findMethod matches by name only, so the found method must take four
        // arguments in this order: status, sports, samples or timed records, and summary.
        // Exceptions from invoke are dropped.
        final Method method = findMethod(callback,
                "onGetSportsAndSleepDataWithOriData");

        if (dfuRunning) {
            if (method == null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onGetSportsAndSleepData(
                                CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING,
                                null, null);
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            method.invoke(
                                    callback,
                                    new Object[] {
                                            CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING,
                                            null, null, null });
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
            return;
        }

        // Bands with both new protocols need two requests, the sports list first and then the
        // sleep records, and the two results are combined into one callback. A failed first step
        // stops there and reports its status.
        if ((commander.devType != null) && (commander.devType.newProtocolSport) &&
                (commander.devType.newProtocolSleep))
        {
            commander.getAlarm(false, new SportsListListener() {
                @Override
                public void onSportsList(CommandStatus status,
                        final List<SportsRecord> sports) {
                    if (!status
                            .equals(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (method == null) {
                                    callback.onGetSportsAndSleepData(status, null, null);
                                } else {
                                    try {
                                        method.invoke(callback, new Object[] { status, null, null, null });
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        });
                        return;
                    }
                    // The sports list from the first step is delivered together with the sleep
                    // summary; in the extended callback the third argument is the sleep sample
                    // list.
                    commander.getCurrentInfo(true, new SportsRecordListener() {
                        @Override
                        public void onSportsRecords(
                                CommandStatus status2,
                                SleepSummary summary, List<SleepData.SleepSample> samples) {
                            if (status2
                                    .equals(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED))
                            {
                                if (method == null) {
                                    callback.onGetSportsAndSleepData(status2,
                                            sports, summary);
                                } else {
                                    try {
                                        method.invoke(callback,new Object[] { status2, sports, samples, summary });
                                    } catch (Exception ignored) {
                                    }
                                }
                            } else if (method == null) {
                                callback.onGetSportsAndSleepData(status2,null, null);
                            } else {
                                try {
                                    method.invoke(callback,new Object[] { status2, null, null,null });
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    });
                }
            });
        } else {
            // Other bands, and any band whose feature table has not been read yet, use one
            // combined request; in the extended callback the third argument is the list of timed
            // records.
            commander.getSportsAndSleepData(new BandCommander.ServiceCallback() {
                @Override
                public void onDataList(CommandStatus status,
                        List<SportsRecord> records,
                        List<TimedRecord> timeRecords, SleepSummary summary) {
                    if (method == null) {
                        if (callback != null) {
                            callback.onGetSportsAndSleepData(status, records,
                                    summary);
                        }
                    } else {
                        try {
                            method.invoke(callback,
                                    new Object[] { status, records,
                                            timeRecords, summary });
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
        }
    }

    /**
     * Searches getDeclaredMethods of the listener's runtime class, which lists the methods
     * declared there but not inherited ones. The first method with the name is returned whatever
     * its parameters; null is returned for a null listener or no match.
     */
    private Method findMethod(SportsAndSleepListener listener,
            String methodName) {
        Method rtnMethod = null;
        Class<? extends SportsAndSleepListener> cls = null;
        if (listener == null) {
            return rtnMethod;
        }
        cls = listener.getClass();
        if (cls == null) {
            return rtnMethod;
        }
        Method[] methods = cls.getDeclaredMethods();
        for (Method member : methods) {
            if (member.getName().equals(methodName)) {
                return member;
            }
        }
        return rtnMethod;
    }

    /**
     * Actual sport data has no feature check; a refusal reports -1 for all three values.
     */
    public void getActualSportData(final ActualSportListener callback) {
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onGetActualSportData(
                                CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING,
                                -1, -1, -1);
                    }
                }
            });
            return;
        }
        commander.requestSportData(new BandCommander.ValueCallback2() {
            @Override
            public void onValue(CommandStatus status, int value1, int value2,
                    int value3) {
                if (callback != null) {
                    callback.onGetActualSportData(status, value1, value2, value3);
                }
            }
        });
    }

    /**
     * Bands with both new protocols clear in two steps, kind 1 then kind 2. The second step runs
     * only after the first succeeds, and the caller gets the second step's status. Other bands use
     * requestAck and get its status.
     */
    public void clearData(final ClearDataListener callback) {
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onClearData(
                                CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        if ((commander.devType != null) && (commander.devType.newProtocolSport) &&
                (commander.devType.newProtocolSleep))
        {
            commander.clearData(1, new ClearDataListener() {
                @Override
                public void onClearData(CommandStatus status) {
                    if (!status
                            .equals(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED))
                    {
                        if (callback != null) {
                            callback.onClearData(status);
                        }
                        return;
                    }
                    commander.clearData(2, callback);
                }
            });
        } else {
            commander.requestAck(new BandCommander.AckListener() {
                @Override
                public void onResult(CommandStatus status) {
                    if (callback != null) {
                        callback.onClearData(status);
                    }
                }
            });
        }
    }

    /**
     * Clears kind 3; this needs health data support and is refused during an update.
     */
    public void clearStoredData(final ClearDataListener callback) {
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onClearData(
                                CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        if ((commander.devType != null) && (!commander.devType.healthDataEnabled)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onClearData(
                                CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }
        commander.clearData(3, callback);
    }

    /**
     * There is no feature check; the status from commander.queryInfo is reported as the clear
     * result.
     */
    public void clearActualSportData(final ClearSportDataListener callback) {
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onClearActualSportData(
                                CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        commander.queryInfo(new BandCommander.CompletionListener() {
            @Override
            public void onResult(CommandStatus status) {
                if (callback != null) {
                    callback.onClearActualSportData(status);
                }
            }
        });
    }

    /**
     * 获取蓝牙和ancs的开关状态
     *
     * @category 读取通知提醒设置(ANCS)
     */
    public void getAncsSwitch(final AncsSwitchGetListener callback) {
        // Reports two switches, pairing and incoming-call notification; refusals report both as
        // false.
        if (((commander.devType != null)) && (!commander.devType.ancsEnabled)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onGetAncsSwitch(
                                CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED,
                                false, false);
                    }
                }
            });
            return;
        }
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onGetAncsSwitch(
                                CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING,
                                false, false);
                    }
                }
            });
            return;
        }
        commander.queryStatus(new BandCommander.ToggleCallback() {
            @Override
            public void onResult(CommandStatus status, boolean isPairOn,
                    boolean isIncomingCallOn) {
                if (callback != null) {
                    callback.onGetAncsSwitch(status, isPairOn, isIncomingCallOn);
                }
            }
        });
    }

    /**
     * 设置蓝牙和ancs的开关状态
     *
     * @category 设置通知提醒设置
     */
    public void setAncsSwitch(boolean isPairOn, boolean isIncomingCallOn,
            final AncsSwitchListener callback) {
        // The requested values go to setFlags. The callback gets the two values returned with the
        // result, which are both false on refusal.
        if (((commander.devType != null)) && (!commander.devType.ancsEnabled)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSetAncsSwitch(
                                CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED,
                                false, false);
                    }
                }
            });
            return;
        }
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSetAncsSwitch(
                                CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING,
                                false, false);
                    }
                }
            });
            return;
        }
        commander.setFlags(isPairOn, isIncomingCallOn,
                new BandCommander.FlagCallback() {
                    @Override
                    public void onResult(CommandStatus status, boolean arg1,
                            boolean arg2) {
                        if (callback != null) {
                            callback.onSetAncsSwitch(status, arg1, arg2);
                        }
                    }
                });
    }

    /**
     * 填写未接来电数量
     *
     * @category 设置通知提醒设置(ANCS)
     */
    public void modifyMissedCall(int missedCallAmount, final MissedCallListener callback) {
        // The notification methods from here to noticeCall share one gate: ancsEnabled on a known
        // feature table, checked before the DFU flag.
        if (((commander.devType != null)) && (!commander.devType.ancsEnabled)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onModifiyMissedCall(
                                CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onModifiyMissedCall(
                                CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        // The missed-call count is passed to commander.setLevel unchanged.
        commander.setLevel(missedCallAmount, new BandCommander.AckCallback2() {
            @Override
            public void onAck(CommandStatus status) {
                if (callback != null) {
                    callback.onModifiyMissedCall(status);
                }
            }
        });

    }

    /**
     * 通知设备一条新到来的短消息
     * @category 设置通知提醒设置(ANCS)
     */
    public void noticeSms(int unreadSmsCount, final IncomingSmsListener callback) {
        // The unread count is passed to commander.setScreenLevel unchanged.
        if (((commander.devType != null)) && (!commander.devType.ancsEnabled)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onNoticeSms(
                                CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onNoticeSms(
                                CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        commander.setScreenLevel(unreadSmsCount, new BandCommander.ResultCallback() {
            @Override
            public void onResult(CommandStatus status) {
                if (callback != null) {
                    callback.onNoticeSms(status);
                }
            }
        });
    }

    /**
     * 填写未读短信数量
     *
     * @category 设置通知提醒设置(ANCS)
     */
    public void modifyUnreadSms(int unreadSmsAmount, final UnreadSmsListener callback) {
        // The unread count is passed to commander.setVibrationLevel unchanged.
        if (((commander.devType != null)) && (!commander.devType.ancsEnabled)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onModifiyUnreadSms(
                                CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onModifiyUnreadSms(
                                CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        commander.setVibrationLevel(unreadSmsAmount, new BandCommander.ModeCallback() {
            @Override
            public void onVibrationLevel(CommandStatus status) {
                if (callback != null) {
                    callback.onModifiyUnreadSms(status);
                }
            }
        });
    }

    /**
     * 停止本次来电通知
     * @category 设置通知提醒设置(ANCS)
     */
    public void stopNoticeCall(final StopCallListener callback) {
        if (((commander.devType != null)) && (!commander.devType.ancsEnabled)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onStopNoticeCall(
                                CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onStopNoticeCall(
                                CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        commander.stopNoticeCall(new BandCommander.BasicCallback() {
            @Override
            public void onConnect(CommandStatus status) {
                if (callback != null) {
                    callback.onStopNoticeCall(status);
                }
            }
        });
    }

    /**
     * 填写来电记录的信息
     *
     * @category 设置通知提醒设置(ANCS)
     */
    public void noticeCall(String callInfo, final IncomingCallListener callback) {
        // callInfo is passed to commander.setName as given; this method makes no length or null
        // check.
        if (((commander.devType != null)) && (!commander.devType.ancsEnabled)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onNoticeCall(
                                CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onNoticeCall(
                                CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        commander.setName(callInfo, new BandCommander.NameWriteCallback() {
            @Override
            public void onResult(CommandStatus status) {
                if (callback != null) {
                    callback.onNoticeCall(status);
                }
            }
        });
    }

    /**
     * 设备是否已连接
     *
     * @category 设备相关操作
     */
    public boolean isConnected() {
        // Reports commander.isBluetoothReady(); the receiver's off branch calls the same method.
        return commander.isBluetoothReady();
    }

    /**
     * @category 连接状况
     */
    private boolean isVerified() {
        return commander.bound;
    }

    /**
     * @category 收发命令
     */
    private boolean readWeChatAddress(final ByteArrayListener callback) {
        // This and the next two private methods queue commander calls on the executor and return
        // at once. true means the call was queued, and false means it was refused because an
        // update is running or no callback was given.
        if ((dfuRunning) || (callback == null)) {
            return false;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                commander.readWeChatAddress(callback);
            }
        });
        return true;
    }

    /**
     * 设置配对开关
     */
    private boolean setSwitchState(final boolean isEnable,
            final SwitchPairListener callback) {
        if ((dfuRunning) || (callback == null)) {
            return false;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                commander.setSwitchState(isEnable, callback);
            }
        });
        return true;
    }

    /**
     * 查询配对开关
     */
    private boolean querySwitchState(final SwitchPairListener callback) {
        // Unlike setSwitchState, this still queues the call when the callback is null.
        if (dfuRunning) {
            return false;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                commander.querySwitchState(callback);
            }
        });
        return true;
    }

    /**
     * 通过指定协议的形式发送和接收数据
     *
     * @category 收发命令
     */
    public void sendCommand(final RawFrame frame,
            final OperationListener callback) {
        // The frame goes to the commander unchanged; only a running update blocks it.
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onOperation(
                                CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        commander.sendCommand(frame, callback);
    }

    /**
     * @category 收发命令
     */
    public void startRemoteMode(final RemoteControlTypes.RemoteMode mode,
            final ActivityListener callback,
            final ConfigListener configCallback) {
        // Both listeners are required; if either is null the call returns without any callback.
        if ((callback == null) || (configCallback == null)) {
            return;
        }
        if ((commander.devType != null) && (!commander.devType.remoteModeEnabled)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onActivity(
                                CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED,
                                null);
                    }
                }
            });
            return;
        }
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onActivity(
                                CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING,
                                null);
                    }
                }
            });
            return;
        }

        commander.startRemoteMode(mode, callback, configCallback);
    }

    /**
     * @category 收发命令
     */
    public void exitRemoteMode(final EventListener callback) {
        if ((commander.devType != null) && (!commander.devType.remoteModeEnabled)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onEvent(
                                CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onEvent(
                                CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        commander.exitRemoteMode(callback);
    }

    /**
     * @category 断开连接设置
     */
    public void setAlarmConfig(final boolean isSet, DisconnectAlarmMode setting,
            final SwitchSettingListener callback) {
        // Gated on disconnectReminder; the setting object is passed to the commander unchanged.
        if ((commander.devType != null) && (!commander.devType.disconnectReminder)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSwitchSetting(
                                CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED,
                                false, null);
                    }
                }
            });
            return;
        }
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSwitchSetting(
                                CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING,
                                false, null);
                    }
                }
            });
            return;
        }
        commander.setAlarmConfig(isSet, setting, callback);
    }

    /**
     * @category 断开连接设置
     */
    public void queryAlarmConfig(final SwitchResultListener callback) {
        if ((commander.devType != null) && (!commander.devType.disconnectReminder)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSwitchResult(
                                CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED,
                                false, null);
                    }
                }
            });
            return;
        }
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSwitchResult(
                                CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING,
                                false, null);
                    }
                }
            });
            return;
        }
        commander.queryAlarmConfig(callback);
    }

    /**
     * 先读取当前参数，再修改标志位
     */
    public void setFlag(final boolean isBlock, final FlagListener callback) {
        // Read, modify, write: getDeviceUuid reads the current beacon parameters, and
        // setBeaconParams writes back the driver level, screen-off hours and battery level just
        // read with only the block flag changed. The callback reports the block flag returned by
        // the write.
        if ((commander.devType != null) && (!commander.devType.locationBroadcastEnabled)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFlag(
                                CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED,
                                false);
                    }
                }
            });
            return;
        }
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFlag(
                                CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING,
                                false);
                    }
                }
            });
            return;
        }
        commander.getDeviceUuid(new BandCommander.DeviceUuidCallback() {
            @Override
            public void onResult(CommandStatus status, boolean isSupportBlock, int driverLevel,
                    int screenOffHr, byte batteryLevel, UUID uuid)
            {
                if (status.equals(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {
                    Logger.d(TAG, "get->set--->uuid=" + uuid.toString());

                    commander.setBeaconParams(isBlock, driverLevel, screenOffHr, batteryLevel, new BandCommander.StatusCallback() {
                                @Override
                                public void onResult(CommandStatus status2, boolean isSupportBlock2, int driverLevel2,
                                        int screenOffHr2,byte batteryLevel2)
                                {
                                    if (callback != null) {
                                        callback.onFlag(status2,isSupportBlock2);
                                    }
                                }
                            });
                    return;
                }
                // A failed read skips the write and reports false.
                if (callback != null) {
                    callback.onFlag(status, false);
                }
            }
        });
    }

    /**
     * 查询标志位信息
     */
    public void getFlagState(final FlagStateListener callback) {
        if ((commander.devType != null) && (!commander.devType.locationBroadcastEnabled)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFlagState(
                                CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED,
                                false);
                    }
                }
            });
            return;
        }
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFlagState(
                                CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING,
                                false);
                    }
                }
            });
            return;
        }
        // Reports only the block flag from the read and drops the other beacon values.
        commander.getDeviceUuid(new BandCommander.DeviceUuidCallback() {
            @Override
            public void onResult(CommandStatus status, boolean isSupportBlock,
                    int driverLevel, int screenOffHr, byte batteryLevel, UUID uuid)
            {
                if (callback != null) {
                    callback.onFlagState(status, isSupportBlock);
                }
            }
        });
    }

    /**
     * 设置时间段
     */
    public void setTimeRange(final TimeRange range, final AckListener callback) {
        // knownFlag gates both setTimeRange and readStatus.
        if ((commander.devType != null) && (!commander.devType.knownFlag)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onAck(
                                CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onAck(
                                CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        commander.setTimeRange(range, callback);
    }

    /**
     * 读取设备状态
     *
     * @category 设备状态
     */
    public void readStatus(final DeviceStatusListener callback) {
        if ((commander.devType != null) && (!commander.devType.knownFlag)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onDeviceStatus(
                                CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED,
                                null);
                    }
                }
            });
            return;
        }
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onDeviceStatus(
                                CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING,
                                null);
                    }
                }
            });
            return;
        }
        commander.readStatus(callback);
    }

    public void setSchedule(@android.support.annotation.NonNull DisplaySelection schedule,
            final RequestListener callback) {
        // raiseToWakeEnabled gates both setSchedule and getSleepSettings.
        if ((commander.devType != null) && (!commander.devType.raiseToWakeEnabled)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onRequest(
                                CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onRequest(
                                CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        commander.setSchedule(schedule, callback);
    }

    public void getSleepSettings(final SleepSettingsListener callback) {
        if ((commander.devType != null) && (!commander.devType.raiseToWakeEnabled)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSleepSettings(
                                CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED,
                                null);
                    }
                }
            });
            return;
        }
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSleepSettings(
                                CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING,
                                null);
                    }
                }
            });
            return;
        }
        commander.readSleepSettings(callback);
    }

    public void resetDevice(final ResultListener callback) {
        // Gated on resetDeviceEnabled; the listener is passed straight to the commander.
        if ((commander.devType != null) && (!commander.devType.resetDeviceEnabled)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onResult(
                                CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onResult(
                                CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        commander.resetDevice(callback);
    }

    public void getDeviceObject(final DeviceObjectListener callback) {
        // noDisturbEnabled gates both getDeviceObject and setUserProfile.
        if ((commander.devType != null) && (!commander.devType.noDisturbEnabled)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onDeviceObject(
                                CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED,
                                null);
                    }
                }
            });
            return;
        }
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onDeviceObject(
                                CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING,
                                null);
                    }
                }
            });
            return;
        }
        commander.queryDeviceSettings(callback);
    }

    public void setUserProfile(AlarmSetting setting,
            final ReplyListener callback) {
        if ((commander.devType != null) && (!commander.devType.noDisturbEnabled)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onReply(
                                CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onReply(
                                CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        commander.setUserProfile(setting, callback);
    }

    public void writeDeviceValue(boolean isReset, int value,
            final ConfirmListener callback) {
        // customTextEnabled gates both writeDeviceValue and readStatusFlags.
        if ((commander.devType != null) && (!commander.devType.customTextEnabled)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onConfirm(
                                CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onConfirm(
                                CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        commander.writeDeviceValue(isReset, value, callback);
    }

    public void readStatusFlags(final BooleanIntListener callback) {
        if ((commander.devType != null) && (!commander.devType.customTextEnabled)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onBooleanInt(
                                CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED,
                                false, 0);
                    }
                }
            });
            return;
        }
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onBooleanInt(
                                CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING,
                                false, 0);
                    }
                }
            });
            return;
        }
        commander.readStatusFlags(callback);
    }

    public void writeDeviceName(String name, final ActionListener callback) {
        // deviceNameEnabled gates writeDeviceName, setDeviceFlag and getBandTime; the name is
        // encoded as UTF-8 before it is sent.
        if ((commander.devType != null) && (!commander.devType.deviceNameEnabled)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onAction(
                                CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onAction(
                                CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        commander.writeDeviceName(name, Charset.forName("UTF-8"), callback);
    }

    public void setDeviceFlag(boolean isReset, final StatusListener callback) {
        if ((commander.devType != null) && (!commander.devType.deviceNameEnabled)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onStatus(
                                CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                    }
                }
            });
            return;
        }
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onStatus(
                                CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                    }
                }
            });
            return;
        }
        commander.setDeviceFlag(isReset, callback);
    }

    public void getBandTime(final BooleanSetListener callback) {
        if ((commander.devType != null) && (!commander.devType.deviceNameEnabled)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onBooleanSet(
                                CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED,
                                false);
                    }
                }
            });
            return;
        }
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onBooleanSet(
                                CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING,
                                false);
                    }
                }
            });
            return;
        }
        commander.getBandTime(callback);
    }

    /**
     * 是否正在更新固件。
     */
    public boolean isDfuRunning() {
        // True from the moment startDfu queues a download until an error path or onReady clears
        // it.
        return dfuRunning;
    }

    /**
     * 检查设备是否有更新固件。由回调接口@see FirmwareCheckListener返回检查结果。
     *
     * @param callback
     *            检查结果回调接口
     * @category 固件版本更新
     */
    public void checkFirmwareVersion(FirmwareCheckListener callback) {
        // Checks run in order: app id and key present, no update running, commander in
        // MODE_NORMAL_CMD, and updateInfo filled by onNotify for this connection. The listener is
        // kept in a field that checkFirmware's network callbacks read when they run, so a later
        // call sends an earlier pending result to the newer listener.
        if (callback == null) {
            return;
        }
        firmwareCheckListener = callback;
        if (!hasAppCredentials()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    firmwareCheckListener.onCheckFirmwareError(
                            FirmwareCheckListener.FirmwareCheckError.ERR_CHECK_DFU_INVALID_APP_ID_KEY,
                                    "Must append APP_ID and APP_KEY in AndroidManifest.xml !");
                }
            });
            return;
        }
        if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    firmwareCheckListener.onCheckFirmwareError(
                            FirmwareCheckListener.FirmwareCheckError.ERR_CHECK_DFU_IS_DOING_DFU,
                                    "Device has been doing dfu !");
                }
            });
            return;
        }
        if (!BandCommander.WorkMode.MODE_NORMAL_CMD.equals(commander.getMode())) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    firmwareCheckListener.onCheckFirmwareError(
                            FirmwareCheckListener.FirmwareCheckError.ERR_CHECK_DFU_DEVICE_IN_REMOTE_MODE,
                                    "Device is in Remote Mode !");
                }
            });
            return;
        }
        // updateInfo is built only when the connected band reports complete version data, and it
        // is cleared on disconnect and when the link becomes ready.
        if (updateInfo == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    firmwareCheckListener.onCheckFirmwareError(
                            FirmwareCheckListener.FirmwareCheckError.ERR_CHECK_DFU_UNSUPPORT_DEVICE,
                                    "Device is unsupport !");
                }
            });
            return;
        }
        checkFirmware();
    }

    /**
     * 生成升级模式下设备的名称和地址
     * @category 固件版本更新
     */
    private void makeUpdateDeviceInfo() {
        // 获取已连接的设备
        BluetoothDevice dev = commander.getConnectedDevice();
        Logger.i(TAG, "makeUpdateDeviceInfo--->getConnectedDevice-->" + (dev == null ? "" : dev.getName() + " " + dev.getAddress()));
        // Needs both a connected device and an updateInfo; otherwise the DFU name and address stay
        // unset.
        if ((dev == null) || (updateInfo == null)) {
            return;
        }
        String address = dev.getAddress();
        if ((address == null) || (address.length() < 3)) {
            return;
        }

        // 升级模式下设备地址的最后一个字节加1
        int index = address.lastIndexOf(":");
        // The last address group is parsed as hex and narrowed to a signed byte, so the increment
        // wraps around the byte range. AB parses as 171, narrows to -85, becomes -84 and prints as
        // AC; FF narrows to -1, becomes 0 and prints as 00.
        int lastByte = (byte) (0x000000FF & Integer.parseInt(address.substring(index + 1, address.length()), 16));
        byte newLastByte;
        if (lastByte == 255) {
            newLastByte = 0;
        } else {
            lastByte++;
            newLastByte = (byte) (0x000000FF & lastByte);
        }
        // Formats the byte as two upper-case hex digits and writes them over the last group,
        // leaving the rest of the address unchanged.
        String tempStr = String.format("%02x", Byte.valueOf(newLastByte)).toUpperCase();
        char[] addressChars = address.toCharArray();
        char[] tempChars = tempStr.toCharArray();
        System.arraycopy(tempChars, 0, addressChars, (index + 1), tempChars.length);
        String dfuAddress = new String(addressChars);

        // 名称为"DM"加上地址的后三个字节
        String dfuName = "";
        // Walks the last three groups backwards and puts each one in front, so an address ending
        // in 0A:0B:AC gives the name DM0A0BAC.
        String[] strArr = dfuAddress.split(":");
        int len = 0;
        // With fewer than three groups, the DFU name and address stay unset, and checkFirmware and
        // startDfu then report an error.
        if ((len = strArr.length) >= 3) {
            for (int i = (len - 1); i > (len - 4); i--) {
                dfuName = strArr[i] + dfuName;
            }
            dfuName = "DM" + dfuName;
            Logger.i(TAG, "makeUpdateDeviceInfo--->update Name:" + dfuName + " update Addr:" + dfuAddress);
            updateInfo.setDfuName(dfuName);
            updateInfo.setDfuAddress(dfuAddress);
        }
    }

    /**
     * 向服务器检查设备固件版本
     * @category 固件版本更新
     */
    private void checkFirmware() {
        // Queues a VersionCheckTask on the shared executor with the credentials, the OTA host from
        // native config and the band's version numbers; its callbacks report later through
        // firmwareCheckListener on the main thread.
        ExecutorService executorService = executor;
        VersionCheckCallback versionCallback = new VersionCheckCallback() {
            @Override
            public void onResult(NetResult arg) {
                final VersionCheckTask result = (VersionCheckTask) arg;
                // Code 0 means success, but the result counts only if the server's device type
                // equals the one the band reported and is not -1.
                if (result.code == 0) {
                    if ((updateInfo.getDeviceType() != result.deviceType) ||
                            (result.deviceType == -1))
                    {// 服务器未配置该设备
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                firmwareCheckListener.onCheckFirmwareError(
                                        FirmwareCheckListener.FirmwareCheckError.ERR_CHECK_DFU_UNSUPPORT_DEVICE,
                                        "Device is unsupport !");
                            }
                        });
                        return;
                    }
                    // The check time starts the ten-minute window that startDfu enforces.
                    updateInfo.setCheckTime(SystemClock.uptimeMillis());
                    updateInfo.setNewMajorVersion(result.majorVersion);
                    updateInfo.setNewMinorVersion(result.minorVersion);
                    updateInfo.setVersionFlag(result.versionFlag);
                    updateInfo.setFirmwareName(result.url);
                    // An update is offered when either number differs, not only when the server's
                    // is higher. Old major 2, minor 15 against a server answer of 2 and 15 gives
                    // false; against 2 and 14 it gives true.
                    updateInfo.setNeedUpdate((updateInfo.getOldMajorVersion() != result.majorVersion)
                            || (updateInfo.getOldMinorVersion() != result.minorVersion));
                    // Replaces the version flag set a few lines earlier; the value kept is the one
                    // converted from typeFlag.
                    updateInfo.setVersionFlag(UpdateInfo.toTypeConstant(result.typeFlag));
                    // Derives the DFU name and address from the connected device; without them the
                    // check fails, because startDfu needs both.
                    makeUpdateDeviceInfo();
                    if ((TextUtils.isEmpty(updateInfo.getDfuName()))
                            || (TextUtils.isEmpty(updateInfo.getDfuAddress())))
                    {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                firmwareCheckListener.onCheckFirmwareError(FirmwareCheckListener.FirmwareCheckError.ERR_CHECK_DFU_UNSUPPORT_DEVICE,
                                        "Firmware file exist error !");
                            }
                        });
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The listener receives UpdateInfo.copy of the fields as they stand
                            // when the posted task runs.
                            firmwareCheckListener.onCheckFirmwareVersion(UpdateInfo.copy(updateInfo));
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Known server codes: 201 means the firmware is current, 107 means a
                            // wrong app id or key, and 502 means an unsupported device; any other
                            // code is reported with its number.
                            if (result.code == 201) {// 服务器返回该设备是最新版本
                                firmwareCheckListener.onCheckFirmwareError(
                                        FirmwareCheckListener.FirmwareCheckError.ERR_CHECK_DFU_FIRMWARE_IS_NEW,
                                        "Device is new !");
                            } else if (result.code == 107) {
                                firmwareCheckListener.onCheckFirmwareError(
                                        FirmwareCheckListener.FirmwareCheckError.ERR_CHECK_DFU_INVALID_APP_ID_KEY,
                                        "The appID or appKey is incorrect");
                            } else {
                                if (result.code == 502) {
                                    firmwareCheckListener.onCheckFirmwareError(FirmwareCheckListener.FirmwareCheckError.ERR_CHECK_DFU_UNSUPPORT_DEVICE,
                                            "Device is unsupport !");
                                } else {
                                    firmwareCheckListener.onCheckFirmwareError(FirmwareCheckListener.FirmwareCheckError.ERR_CHECK_DFU_SERVER_ERROR,
                                            "Server code:" + result.code);
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onNetworkError(int code) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        firmwareCheckListener.onCheckFirmwareError(FirmwareCheckListener.FirmwareCheckError.ERR_CHECK_DFU_NETWORK_ERR,
                                        "Network connect error !");
                    }
                });
            }
        };
        String appId = appCredential.getAppId();
        String appKey = appCredential.getAppKey();
        // debugMode picks the debug OTA host from native config.
        String hostUrl = BSBandJniHelper.getInstance().getConfigValue(
                (debugMode) ? BSBandJniHelper.ConfigKey.CONFIG_JNI_KEY_HOST_OTA_SDK_DEBUG :
                        BSBandJniHelper.ConfigKey.CONFIG_JNI_KEY_HOST_OTA_SDK);
        int deviceType = updateInfo.getDeviceType();
        int oldMajorVersion = updateInfo.getOldMajorVersion();
        int oldMinorVersion = updateInfo.getOldMinorVersion();

        String packageName = appCredential.getPackageName();
        Runnable task = new VersionCheckTask(versionCallback, appId, appKey, hostUrl, deviceType,
                oldMajorVersion, oldMinorVersion, packageName);
        executorService.execute(task);
    }

    /**
     * @category 设备状态
     */
    private void getMode(final ModeListener callback) {
        // Private; unlike the public methods, a refusal during an update calls the listener
        // directly on the caller's thread instead of posting it.
        if (dfuRunning) {
            if (callback != null) {
                callback.onMode(
                        CommandStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
            }
            return;
        }
        commander.requestDeviceInfo(new BandCommander.DeviceInfoCallback() {
            @Override
            public void onDeviceInfo(CommandStatus status) {
                if (callback != null) {
                    callback.onMode(status);
                }
            }
        });
    }

    /**
     * 切换设备到升级模式后开始升级
     */
    private void changeUpdateMode() {
        // Used when the chip id is unknown or is neither 3 nor 4. requestDeviceInfo is sent first,
        // and only a success status starts DfuUpdater with the downloaded file and the DFU name
        // and address. A failure clears dfuRunning and reports DFU_ERR_CHANGED_UPDATE_MODE_FAILED
        // directly, without posting to the main thread.
        commander.requestDeviceInfo(new BandCommander.DeviceInfoCallback() {
            @Override
            public void onDeviceInfo(CommandStatus status) {
                // 设备回复成功
                if (status.equals(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED))
                {
                    dfuRunning = true;
                    dfuOperation = DfuUpdater.getInstance(context, updateInfo.getFirmwareFile(), updateInfo.getDfuName(),
                             updateInfo.getDfuAddress());
                    dfuOperation.startDfu(dfuOperationListener);
                    return;
                }
                dfuRunning = false;
                if (dfuListener != null) {
                    dfuListener.onDfuOccurError(DfuListener.DfuError.DFU_ERR_CHANGED_UPDATE_MODE_FAILED,
                                    "SDK: Device changed update mode failed");
                }
            }
        });
    }

    public boolean startDfu(final DfuListener l) {
        // Checks run in order: listener given, no update running, normal mode, version checked,
        // check no older than ten minutes, DFU name and address known, and external files
        // directory present. A null listener returns false with no callback; every other refusal
        // is posted to the main thread and also returns false.
        boolean rtnFlag = false;
        if (l == null) {
            return rtnFlag;
        } else if (dfuRunning) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    l.onDfuOccurError(DfuListener.DfuError.DFU_ERR_ALREADY_UPDATING,
                            "Update already start !");
                }
            });
            return rtnFlag;
        } else if (!BandCommander.WorkMode.MODE_NORMAL_CMD.equals(commander.getMode())) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                   l.onDfuOccurError(DfuListener.DfuError.DFU_ERR_DEVICE_IN_REMOTE_MODE,
                                    "Device is in Remote Mode !");
                }
            });
            return rtnFlag;
        }
        // Stored in a static field, so getRootActivity and all later upgrade callbacks use this
        // listener.
        dfuListener = l;// 设置回调
        if (updateInfo == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dfuListener.onDfuOccurError(DfuListener.DfuError.DFU_ERR_NOT_CHECKED,
                                    "Must check version before update !");
                }
            });
            return rtnFlag;
        }
       // uptimeMillis does not count deep sleep, so time the phone spends asleep is not counted
       // toward the limit. The limit is 600000 ms, and the message computes 600000 / 1000 / 60 =
       // 10.0 minutes.
       long interval = SystemClock.uptimeMillis() - updateInfo.getCheckTime();
        if (interval > 600000L) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dfuListener.onDfuOccurError(DfuListener.DfuError.DFU_ERR_CHECKED_OVERTIME,
                                    "Must update in " + 600000.0
                                            / 1000.0d / 60.0d
                                            + " minute(s) after checking version information !");
                }
            });
            return rtnFlag;
        }
        if ((TextUtils.isEmpty(updateInfo.getDfuName()))
                || (TextUtils.isEmpty(updateInfo.getDfuAddress())))
        {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dfuListener.onDfuOccurError(DfuListener.DfuError.DFU_ERR_OTHER_ERROR, "Can not find device !");
                }
            });
            return rtnFlag;
        }
        // The firmware is downloaded into the app's external files directory under the name from
        // the version check; true means the download was queued.
        File f = context.getExternalFilesDir("");
        if ((f != null) && (f.exists())) {
            startDfu(updateInfo.getFirmwareName(), f.getAbsolutePath());
            rtnFlag = true;
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dfuListener.onDfuOccurError(DfuListener.DfuError.DFU_ERR_OTHER_ERROR, "Can not make dfu file !");
                }
            });
        }
        return  rtnFlag;
    }


    /**
     * Reads the static dfuListener, so it is only usable after startDfu has stored one.
     */
    static Class<? extends Activity> getRootActivity() {
        return dfuListener.getRootActivityClass();
    }

    /**
     * dfuRunning is set before the download is queued, so a second call, and most device
     * operations meanwhile, are refused. The download runs on the shared executor and reports
     * through downloadListener.
     */
    private void startDfu(String fileName, String filePath) {
        if (!dfuRunning) {
            dfuRunning = true;
            executor.execute(new FirmwareDownloader(fileName, filePath, true, downloadListener));
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (dfuListener != null) {
                        dfuListener.onDfuOccurError(DfuListener.DfuError.DFU_ERR_ALREADY_UPDATING,
                               "Update already start !");
                    }
                }
            });
        }
    }

    public DeviceInfo.ConnectionState getConnectState() {
        // After release commander is null, and this reports the band as disconnected.
        return (commander == null) ? DeviceInfo.ConnectionState.BLE_DEVICE_DISCONNECTED : commander.getConnectionState();
    }

    /**
     * Returns null after release, when commander is null.
     */
    public DeviceInfo getConnectedDevice() {
        return (commander == null) ? null : DeviceInfo.copy(commander.currentDevice);
    }

    public enum BleState {
        BLE_STATE_ON,// 蓝牙已打开
        BLE_STATE_NO_BLUETOOTH,// 此设备不支持蓝牙
        BLE_STATE_OFF
        // 蓝牙未打开
    }

    /**
     * Reads alarms slot by slot: run issues one getSleepAlarm per index without waiting, and the
     * replies are gathered under lock until one fails or count replies have arrived. One array, or
     * null on failure, is then posted with the last status. With a count of 0 no request is made
     * and the listener is never called.
     */
    private class SleepAlarmArrayTask implements Runnable {
        private int index = 0;
        private boolean running = true;
        private String lock = "lock";
        private int count = 0;
        private List<AlarmSetting2> allSetting;
        private CommandStatus status;
        private SleepAlarmArrayListener callback;

        public SleepAlarmArrayTask(SleepAlarmArrayListener listener, int alarmCount) {
            callback = listener;
            count = alarmCount;
        }

        @Override
        public void run() {
            running = true;
            allSetting = new ArrayList<AlarmSetting2>();
            // The requests go out back to back; the replies are appended in the order they arrive,
            // and index2 is not used.
            for (index = 0; index < count; index++) {
                getSleepAlarm(index, new SleepAlarmArrayListener() {
                    @Override
                    public void onGetSleepAlarmArray(CommandStatus status, AlarmSetting2[] settings) {
                    }

                    @Override
                    public void onGetSleepAlarm(CommandStatus status,
                        AlarmSetting2 setting) {
                    }

                    @Override
                    public void onGetSleepAlarmByIndex(CommandStatus status2, int index2,
                            AlarmSetting2 setting2)
                    {
                        synchronized (lock) {

                            // After the first failure or the final reply, running is false and any
                            // later reply is dropped.
                            if (!running) {
                                return;
                            }
                            status = status2;
                            allSetting.add(setting2);
                            // Stops on the first failed status or when count replies have arrived.
                            // With count 5 and the third reply failing, the listener gets that
                            // status and a null array.
                            if ((!status2.equals(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED))
                                    || (allSetting.size() == count)) {
                                running = false;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlarmSetting2[] result = null;
                                        // A full list becomes the result array in arrival order;
                                        // after a failure, result stays null.
                                        if (allSetting.size() == count) {
                                            result = new AlarmSetting2[count];
                                            for (int i = 0; i < count; i++) {
                                                result[i] = allSetting.get(i);
                                            }
                                        }
                                        if (callback != null) {
                                            callback.onGetSleepAlarmArray(status, result);
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Writes the alarms slot by slot through setSleepAlarm, each at its array index, and reports
     * one status: the first failure, or the last success once every write has answered.
     */
    private class SleepAlarmSetTask implements Runnable {
        private int index = 0;
        private String lock = "isRun";
        private SleepAlarmSetListener callback;
        private List<CommandStatus> status;
        private AlarmSetting2[] alarms;

        public SleepAlarmSetTask(SleepAlarmSetListener callbacks, AlarmSetting2[] allSetting) {
            callback = callbacks;
            alarms = allSetting;
        }

        @Override
        public void run() {
            index = 0;
            final int count = alarms.length;
            status = new ArrayList<CommandStatus>();
            for (index = 0; index < count; index++) {
                setSleepAlarm(index, alarms[index], new SleepAlarmSetListener() {
                    @Override
                    public void onSetSleepAlarm(final CommandStatus result) {
                        synchronized (lock) {
                            // status becomes null after the final report, so replies that arrive
                            // later are ignored.
                            if (status == null) {
                                return;
                            }
                            status.add(result);
                            // For three alarms where the second write fails, the listener gets
                            // that failure and the third reply is dropped.
                            if ((!result.equals(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED))
                                    || (status.size() == count)) {
                                status = null;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onSetSleepAlarm(result);
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }
    }

    public interface BleStateListener {
        /**
         * 蓝牙状态变化回调
         *
         * @param state
         * @param msg
         */
        void onBleState(BleState state, String msg);
    }

    /**
     * Holds the callback and auth mode of one connection attempt. Bit 1 of the flags asks for a
     * random key per connection, and bit 2 asks for verification through VerificationCallback.
     */
    private static class ConnectConfig {
        static int FLAG_RANDOM_CODE = 1;
        static int FLAG_VERIFY = 1 << 1;
        private ConnectionCallback callback = null;//连接回调
        private int flags = 0;//标记
        private boolean randomCode = true;
        private boolean verifyRequired = false;

        ConnectConfig(ConnectionCallback callbackl, int flag) {
            callback = callbackl;
            flags = flag;
            // Both booleans come from the flags. Flags 3 sets both, flags 2, from the verification
            // overloads, sets only verifyRequired, and flags 0 sets neither, so a saved key is
            // reused.
            randomCode = ((FLAG_RANDOM_CODE & flags) == FLAG_RANDOM_CODE);
            verifyRequired = ((FLAG_VERIFY & flags) == FLAG_VERIFY);
        }
    }

    /**
     * Turns adapter state broadcasts into BleStateListener calls. Only the final on and off states
     * are reported; the turning-on and turning-off states are ignored.
     */
    private class BleStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if ((action == null) ||
                    (!action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)))
            {
                return;
            }

            // These are the literal values of BluetoothAdapter.EXTRA_PREVIOUS_STATE and
            // EXTRA_STATE, and -1 means the extra was absent; the previous state is only logged.
            int previousState = intent.getIntExtra("android.bluetooth.adapter.extra.PREVIOUS_STATE", -1);
            int currentState = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -1);
            Logger.i(TAG,
                    "BleStatusReceiver--->previousState=" + previousState
                            + " state=" + currentState);
            if (currentState == BluetoothAdapter.STATE_ON) {
                if (bleStateListener != null) {
                    bleStateListener.onBleState(BleState.BLE_STATE_ON, "蓝牙已开启");
                }
                return;
            } else if (currentState == BluetoothAdapter.STATE_OFF) {
                commander.isBluetoothReady();
                if (bleStateListener != null) {
                    bleStateListener.onBleState(BleState.BLE_STATE_OFF, "蓝牙未开启");
                }
                return;
            }
        }
    }

}
