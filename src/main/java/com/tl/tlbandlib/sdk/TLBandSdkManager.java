/*
 * Acts as the single shared entry point of a band SDK. An init call records how web content is
 * loaded and starts a background service. A broadcast receiver then waits for the service's
 * lifecycle broadcasts and binds to it. On binding, the manager takes the service's data helper,
 * creates the JavaScript interface objects and posts a bound event. Nearly all device operations
 * are thin pass-throughs to the bound service and do nothing, or return false, null or
 * disconnected, until binding completes. The H5 update path fetches a version descriptor,
 * downloads and unpacks a package, and swaps it into the resource directory, reporting every step
 * through one internal listener.
 */
package com.tl.tlbandlib.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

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
import com.caltevan.bsbandlib.callback.ScanListener;
import com.caltevan.bsbandlib.callback.SitAlarmListener;
import com.caltevan.bsbandlib.callback.SitAlarmSetListener;
import com.caltevan.bsbandlib.callback.SleepAlarmArrayListener;
import com.caltevan.bsbandlib.callback.SleepAlarmSetListener;
import com.caltevan.bsbandlib.callback.SportsAndSleepListener;
import com.caltevan.bsbandlib.callback.UserInfoListener;
import com.caltevan.bsbandlib.callback.UserInfoSetListener;
import com.caltevan.bsbandlib.sdk.AlarmSetting2;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;
import com.caltevan.bsbandlib.sdk.DevFuncUtil;
import com.caltevan.bsbandlib.sdk.SitReminder;
import com.caltevan.bsbandlib.sdk.UserProfile;
import com.caltevan.bsbandlib.util.DeviceInfo;
import com.tl.tlbandlib.bean.TLH5VersionError;
import com.tl.tlbandlib.bean.TLH5VersionStatus;
import com.tl.tlbandlib.event.BleStatusEnvelope;
import com.tl.tlbandlib.event.TransactionEnvelope;
import com.tl.tlbandlib.listener.TLH5VersionUpdateListener;
import com.tl.tlbandlib.listener.TLSchemeNativeURLHandle;
import com.tl.tlbandlib.listener.TLSchemeUrlListener;
import com.tl.tlbandlib.module.download.ApiClient;
import com.tl.tlbandlib.module.download.FileDownloadCallback;
import com.tl.tlbandlib.module.download.HttpCallback;
import com.tl.tlbandlib.module.error.NetworkException;
import com.tl.tlbandlib.module.nfc.ConfigStore;
import com.tl.tlbandlib.module.nfc.SharedPreferencesHelper;
import com.tl.tlbandlib.module.nfc.StoragePaths;
import com.tl.tlbandlib.util.FileUtil;
import com.tl.tlbandlib.util.LogTool;

import java.io.File;
import java.nio.charset.Charset;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS交互SDK
 **/
public class TLBandSdkManager {

    /**
     * Built from the runtime class name, so it reads "TLSDK TAG->TLBandSdkManager".
     */
    private final String logTag = "TLSDK TAG->" + getClass().getSimpleName();
    /**
     * volatile so the double-checked locking in both init methods publishes a fully constructed
     * object to other threads; stays null until an init method runs.
     */
    private static volatile TLBandSdkManager instance = null;
    /**
     * Taken from the first init call only, because the constructor runs once; used to register the
     * receiver, start and bind the service and resolve storage paths.
     */
    private Context context;
    /**
     * Null until onServiceConnected copies it from the service, so clearUserData and getDataHelper
     * see null before binding.
     */
    private SharedPreferencesHelper dataHelper;
    /**
     * Keeps the receiver from being registered twice and from being unregistered when it is not
     * registered.
     */
    private boolean receiverRegistered = false;
    /**
     * Set in onServiceConnected and cleared on disconnect or on the init-failed broadcast; every
     * device method checks it for null before delegating.
     */
    private TLBandService bandService;
    private BandServiceReceiver bandServiceReceiver;
    /**
     * Kept so a new start thread is created only when no earlier one is still running.
     */
    private Thread startServiceThread = null;
    /**
     * Set by the last init call; checkAndUpdateH5 does its work only for LOAD_LOCAL_RESOURCE.
     */
    private LoadMethod loadMethod;
    /**
     * Caller's progress listener, replaced on each checkAndUpdateH5 call in local mode; may be
     * null, in which case only state and EventBus events report progress.
     */
    private TLH5VersionUpdateListener updateListener;

    /**
     * In local-resource mode this is the version descriptor URL requested by checkAndUpdateH5; in
     * remote-index mode it is only stored here.
     */
    String url;

    /**
     * Records which init method configured the manager.
     */
    public enum LoadMethod {
        LOAD_LOCAL_RESOURCE,
        LOAD_REMOTE_INDEX,
    }

    /**
     * Values returned by getState: success, a check or download in progress, or the last update
     * attempt failed.
     */
    static final int STATE_SUCCESS = 1000;
    static final int STATE_DOWNLOADING = 1001;
    static final int STATE_ERROR = 1002;

    /**
     * Starts as success and is reset by ensureBandService and by each update check.
     */
    private int state = STATE_SUCCESS;

    /**
     * Private so that instances come only from the init methods; the service reference stays null
     * until binding.
     */
    private TLBandSdkManager(Context context) {
        this.context = context;
        this.bandService = null;
    }

    /**
     * Creates the shared instance on the first call; later calls reuse it and ignore the new
     * context. It then switches to local-resource mode with path as the version URL and starts the
     * service if none is bound.
     */
    public static void initWithURL(Context context, String path) {
        if (instance == null) {
            synchronized (TLBandSdkManager.class) {
                if (instance == null) {
                    instance = new TLBandSdkManager(context);
                }
            }
        }
        // Runs outside the lock on every call, so a later init call overwrites the mode and URL of
        // the shared instance.
        instance.loadMethod = LoadMethod.LOAD_LOCAL_RESOURCE;
        instance.url = path;
        instance.ensureBandService();
    }

    /**
     * Same steps as initWithURL but selects remote-index mode, in which checkAndUpdateH5 does
     * nothing.
     */
    public static void initWithRemoteIndexURL(Context context, String urlStr) {
        if (instance == null) {
            synchronized (TLBandSdkManager.class) {
                if (instance == null) {
                    instance = new TLBandSdkManager(context);
                }
            }
        }
        instance.loadMethod = LoadMethod.LOAD_REMOTE_INDEX;
        instance.url = urlStr;
        instance.ensureBandService();
    }

    /**
     * Returns null until one of the init methods has run.
     */
    public static TLBandSdkManager getInstance() {
        return instance;
    }

    public LoadMethod getLoadMethod() {
        return loadMethod;
    }

    /**
     * Stores both values in ConfigStore under the fixed keys "customer_id" and "member_id".
     */
    public void registCustomerMemberID(String userID, String encryptStr) {
        ConfigStore.getInstance().put("customer_id", userID);
        ConfigStore.getInstance().put("member_id", encryptStr);
    }

    /**
     * Stops scanning and disconnects before wiping stores; both calls are no-ops while no service
     * is bound, and before binding dataHelper is null so only ConfigStore is cleared.
     */
    public void clearUserData() {
        stopScanDevice();
        disconnectDevice();
        ConfigStore.getInstance().clear();
        if (dataHelper != null)
            dataHelper.clearData();
    }

    /**
     * The scheme URL itself is the ConfigStore key, so listeners share that store with other
     * config values; empty or null URLs are ignored.
     */
    public void registSchemeUrlListener(String schemeUrl, TLSchemeUrlListener urlListener) {
        if (!TextUtils.isEmpty(schemeUrl)) {
            LogTool.LogE_DEBUG(logTag, "registSchemeUrlListener--->[url]:" + schemeUrl);
            ConfigStore.getInstance().put(schemeUrl, urlListener);
        }
    }

    /**
     * Empty or null URLs are ignored, matching registration.
     */
    public void unregistSchemeUrlListener(String schemeUrl) {
        if (!TextUtils.isEmpty(schemeUrl)) {
            LogTool.LogE_DEBUG(logTag, "unregistSchemeUrlListener--->[url]:" + schemeUrl);
            ConfigStore.getInstance().remove(schemeUrl);
        }
    }

    /**
     * Only when no service is bound: resets state and starts the service; the receiverRegistered
     * guard below stops a second start while one is pending.
     */
    private void ensureBandService() {
        if (bandService == null) {
            state = STATE_SUCCESS;
            startBandServiceAndReceiver();
        }
    }

    /**
     * The receiver is registered before the service is started, so the service's onCreate and
     * onStartCommand broadcasts cannot arrive before anyone listens.
     */
    private void startBandServiceAndReceiver() {
        if (!receiverRegistered) {
            bandServiceReceiver = new BandServiceReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.tl.tlbandlib.TLBandService.ACTION.onCreate");
            filter.addAction("com.tl.tlbandlib.TLBandService.ACTION.onStartCommand");
            filter.addAction("com.tl.tlbandlib.TLBandService.ACTION.onInitFailed");
            // Highest priority so this receiver runs first for ordered broadcasts of these
            // actions.
            filter.setPriority(Integer.MAX_VALUE);
            context.registerReceiver(bandServiceReceiver, filter);
            // startService runs on its own thread, not the caller's.
            if (startServiceThread == null || !startServiceThread.isAlive()) {
                startServiceThread = new Thread(new StartBandServiceRunner());
                startServiceThread.start();
            }
            // Stays true until the onStartCommand or onInitFailed broadcast unregisters the
            // receiver, which blocks repeat registration meanwhile.
            receiverRegistered = true;
        }
    }

    /**
     * Guarded because unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private void unregisterServiceReceiver() {
        if (receiverRegistered) {
            context.unregisterReceiver(bandServiceReceiver);
            receiverRegistered = false;
        }
    }

    SharedPreferencesHelper getDataHelper() {
        return this.dataHelper;
    }

    /**
     * True only between onServiceConnected and a disconnect or init failure.
     */
    boolean isServiceBound() {
        return bandService != null;
    }

    /**
     * Needs a non-empty URL, a non-null handle and a key present in ConfigStore. The listener then
     * runs on a new thread, so handlers must not assume the main thread.
     */
    void dispatchSchemeNativeUrl(final Context context, final String schemeNativeUrl, final String url, final TLSchemeNativeURLHandle urlHandle) {
        if (!TextUtils.isEmpty(schemeNativeUrl) && urlHandle != null && ConfigStore.getInstance().contains(schemeNativeUrl)) {
            final TLSchemeUrlListener urlListener = (TLSchemeUrlListener) ConfigStore.getInstance().get(schemeNativeUrl);
            if (urlListener != null) {
                new Thread() {
                    @Override
                    public void run() {
                        urlListener.onSchemeNativeURL(context, schemeNativeUrl, url, urlHandle);
                    }
                }.start();
            }
        }
    }

    /**
     * 设置蓝牙回调
     */
    void setBleStateCallback(BSBandSDKManager.BleStateListener bleStateListener) {
        // Like every pass-through here, the call is dropped when no service is bound; set
        // callbacks after the STATUS_SERVICE_BOUND event.
        if (bandService != null)
            bandService.setBleStateCallback(bleStateListener);
    }

    /**
     * 检查蓝牙状态
     */
    boolean checkBleState() {
        // Also false when no service is bound, so false alone does not show which case applies.
        if (bandService != null) {
            return bandService.checkBleState();
        }
        return false;
    }

    /**
     * 扫描设备(开始扫描)
     */
    boolean startScanDevice(ScanListener scanListener) {
        // False when unbound, without touching the scanner.
        if (bandService != null) {
            return bandService.startScanDevice(scanListener);
        } else {
            return false;
        }
    }

    /**
     * 扫描设备(停止扫描)
     */
    void stopScanDevice() {
        // A no-op before binding; clearUserData relies on this.
        if (bandService != null)
            bandService.stopScanDevice();
    }

    /**
     * 设置连接设备回调
     */
    void setConnectionCallback(ConnectionCallback connectionCallback) {
        if (bandService != null)
            bandService.setConnectionCallback(connectionCallback);
    }

    /**
     * 连接设备
     *
     * @param deviceModel 设备型号
     * @param autoConnect 是否自动连接
     * @param deviceID    设备地址ID
     */
    boolean connectDevice(String deviceModel, boolean autoConnect, String deviceID) {
        // Short-circuits to false before binding, so the service is never asked.
        return bandService != null && bandService.connectDevice(deviceModel, autoConnect, deviceID);
    }

    /**
     * 断开连接
     */
    void disconnectDevice() {
        if (bandService != null)
            bandService.disconnectDevice();
    }

    /**
     * 检查连接状态
     */
    DeviceInfo.ConnectionState getConnectionStatus() {
        // An unbound service is reported as BLE_DEVICE_DISCONNECTED rather than null.
        return bandService == null ? DeviceInfo.ConnectionState.BLE_DEVICE_DISCONNECTED : bandService.checkConnectionStatus();
    }

    /**
     * 已连接的设备
     */
    DeviceInfo getConnectedDevice() {
        // Null both when unbound and when the service reports no device.
        return bandService == null ? null : bandService.getConnectedDevice();
    }

    /**
     * 设备信息
     */
    DevFuncUtil.DevFuncTable getDeviceInfo() {
        // Null when no service is bound.
        return bandService == null ? null : bandService.getDeviceInfo();
    }

    /**
     * 设定设备时间
     */
    void setDeviceTime(DeviceTimeSetListener deviceTimeSetListener) {
        // When no service is bound the listener is never called, so callers waiting for it get no
        // answer.
        if (bandService != null)
            bandService.setDeviceTime(deviceTimeSetListener);
    }

    /**
     * 获取电量
     */
    void getDeviceBattery(BatteryListener batteryListener) {
        // As with all listener-based requests here, no callback fires before binding.
        if (bandService != null)
            bandService.getDeviceBattery(batteryListener);
    }

    /**
     * 获取用户信息
     */
    void getUserInfo(UserInfoListener userInfoListener) {
        if (bandService != null)
            bandService.getUserInfo(userInfoListener);
    }

    /**
     * 设定用户信息
     */
    void setUserInfo(UserProfile userProfile, UserInfoSetListener userInfoSetListener) {
        // Both the profile and the listener go unused when unbound.
        if (bandService != null)
            bandService.setUserInfo(userProfile, userInfoSetListener);
    }

    /**
     * 获取消息提醒
     */
    void getAncsStatus(AncsSwitchGetListener ancsSwitchGetListener) {
        if (bandService != null)
            bandService.getANCSStatus(ancsSwitchGetListener);
    }

    /**
     * 设定消息提醒
     */
    void setAncsStatus(int i, AncsSwitchListener ancsSwitchListener) {
        // The int is forwarded to the service as given, with no range check here.
        if (bandService != null)
            bandService.setANCSStatus(i, ancsSwitchListener);
    }

    /**
     * 获取久坐提醒
     */
    void getSitAlarm(SitAlarmListener sitAlarmListener) {
        if (bandService != null)
            bandService.getSitAlarm(sitAlarmListener);
    }

    /**
     * 设定久坐提醒
     */
    void setSitAlarm(SitReminder sitReminder, SitAlarmSetListener sitAlarmSetListener) {
        if (bandService != null)
            bandService.setSitAlarm(sitReminder, sitAlarmSetListener);
    }

    /**
     * 获取闹钟
     */
    void getSleepAlarm(int alarmIndex, SleepAlarmArrayListener sleepAlarmArrayListener) {
        // alarmIndex is passed through unchecked.
        if (bandService != null)
            bandService.getSleepAlarm(alarmIndex, sleepAlarmArrayListener);
    }

    /**
     * 设定闹钟
     */
    void setSleepAlarm(int alarmIndex, AlarmSetting2 alarmSetting2, SleepAlarmSetListener sleepAlarmSetListener) {
        // Index and setting are forwarded as given; nothing is validated here.
        if (bandService != null)
            bandService.setSleepAlarm(alarmIndex, alarmSetting2, sleepAlarmSetListener);
    }

    /**
     * 获取实时计步数据
     */
    void getRealtimeSportsData(ActualSportListener actualSportListener) {
        if (bandService != null)
            bandService.getRealtimeSportsData(actualSportListener);
    }

    /**
     * 清除实时计步数据
     */
    void clearRealtimeSportsData(ClearSportDataListener clearSportDataListener) {
        if (bandService != null)
            bandService.clearRealtimeSportsData(clearSportDataListener);
    }

    /**
     * 获取计步睡眠数据(总和)
     */
    void getSportsAndSleepData(SportsAndSleepListener sportsAndSleepListener) {
        if (bandService != null)
            bandService.getSportsAndSleepData(sportsAndSleepListener);
    }

    /**
     * 清除计步睡眠数据(总和)
     */
    void clearSportsAndSleepData(ClearDataListener clearDataListener) {
        if (bandService != null)
            bandService.clearSportsAndSleepData(clearDataListener);
    }

    /**
     * 获取健康数据(独立记录)
     */
    void getHealthData(HealthDataListener healthDataListener) {
        if (bandService != null)
            bandService.getHealthData(healthDataListener);
    }

    /**
     * 清除健康数据(总和)
     */
    void clearHealthData(ClearDataListener clearDataListener) {
        if (bandService != null)
            bandService.clearHealthData(clearDataListener);
    }

    /**
     * 检查固件版本
     */
    synchronized void checkFirmwareVersion(FirmwareCheckListener firmwareCheckListener) {
        // Both firmware methods lock the manager, so a check and an update cannot enter the
        // service at the same time from different threads; the lock lasts only as long as the
        // service call.
        if (bandService != null)
            bandService.checkFirmwareVersion(firmwareCheckListener);
    }

    /**
     * 固件升级
     */
    synchronized void updateFirmware(DfuListener dfuListener) {
        // Shares the manager lock with checkFirmwareVersion.
        if (bandService != null)
            bandService.updateFirmware(dfuListener);
    }

    boolean needsSmsNotificationPermission() {
        // False when unbound.
        return bandService != null && bandService.isSmsNeedNotificationPermission();
    }

    /**
     * 设置消息提醒类型
     */
    void setAncsReceiver(boolean call, boolean qq, boolean wechat, boolean sms) {
        // All four flags are forwarded together; with no service the settings are lost.
        if (bandService != null)
            bandService.setAncsReceiver(call, qq, wechat, sms);
    }

    /**
     * 设置来电提醒
     */
    void setAncsCallReceiver(boolean enable) {
        if (bandService != null)
            bandService.setAncsCallReceiver(enable);
    }

    /**
     * 设置短信提醒
     */
    void setAncsSmsReceiver(boolean xiaoMi, boolean zhong) {
        if (bandService != null)
            bandService.setAncsSmsReceiver(xiaoMi, zhong);
    }

    /////////////////////////////////////////封装一些对外方法s////////////////////////////////////////

    String getIndexPageUrl(File file) {
        if (file != null && file.exists()) {
            try {
                String indexPageStr = FileUtil.readFileStringContent(file);
                JSONObject jsonObject = new JSONObject(indexPageStr);
                LogTool.LogE_DEBUG(logTag, "[profile]:" + jsonObject.toString());
                ConfigStore.getInstance().put("web_app_theme_color", jsonObject.optString("themeColor", "#FFFDFDFD"));
                String indexFileName = jsonObject.optString("index", "");
                if (!TextUtils.isEmpty(indexFileName)) {
                    String indexFileLocalStr = StoragePaths.getResourceDir(context.getApplicationContext()) + File.separator + indexFileName;
                    LogTool.LogE_DEBUG(logTag, "[index]:" + indexFileLocalStr);
                    File indexFile = new File(indexFileLocalStr);
                    indexFile = FileUtil.searchFile(indexFile, FileUtil.parseFileNameFromUrl(indexFileLocalStr), true);
                    if (indexFile != null)
                        return "file://" + indexFileLocalStr;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns -1 for a null or missing file, bad JSON or a missing "build" key. An app with no
     * local package therefore compares as older than any descriptor build of 0 or more.
     */
    int readBuildNumber(File file) {
        int buildNumber = -1;
        if (file != null && file.exists()) {
            try {
                String indexPageStr = FileUtil.readFileStringContent(file);
                JSONObject jsonObject = new JSONObject(indexPageStr);
                buildNumber = jsonObject.optInt("build", -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return buildNumber;
    }

    /**
     * Updated by h5UpdateListener, so it reflects the latest event of the running update.
     */
    int getState() {
        return state;
    }

    ///////////////////////////////////////h5封装s///////////////////////////////////////////////

    /**
     * 检查App的h5版本
     */
    void checkForH5Update(boolean forceUpdate) {
        // Passing null means results reach callers only through state and EventBus events.
        checkAndUpdateH5(null, forceUpdate);
    }

    /**
     * H5版本更新
     *
     * @param progressListener 更新进度回调
     */
    public void checkAndUpdateH5(TLH5VersionUpdateListener progressListener, final boolean forceUpdate) {
        // In remote-index mode the call returns with no callback and no event.
        if (LoadMethod.LOAD_LOCAL_RESOURCE.equals(loadMethod)) {
            // Set before the network check so even the immediate network error reaches this
            // listener.
            this.updateListener = progressListener;
            if (!ApiClient.isNetworkAvailable(context.getApplicationContext())) {
                h5UpdateListener.onError(TLH5VersionError.ERR_NETWORK_UNAVAILABLE);
            } else {
                // Reset so an earlier error does not linger while the new check runs.
                state = STATE_SUCCESS;
                h5UpdateListener.onStatusChanged(TLH5VersionStatus.STATUS_CHECKING_H5_VERSION_INFO);
                // All handling happens in onParseResponse, which returns null; onResponse is left
                // empty.
                ApiClient.getInstance().sendRawRequest(url, new HttpCallback<byte[]>() {
                    @Override
                    public byte[] onParseResponse(byte[] raw) throws NetworkException {
                        try {
                            // The body is decoded as UTF-8 before JSON parsing.
                            JSONObject jsonObject = new JSONObject(new String(raw, Charset.forName("UTF-8")));
                            LogTool.LogE_DEBUG(logTag, "checkVersion--->" + jsonObject.toString());
                            String downloadUrl = jsonObject.optString("url", "");
                            String md5Str = jsonObject.optString("md5", "");
                            // A missing build defaults to 0, which triggers a download only if the
                            // local build reads -1 or forceUpdate is set.
                            int latestVersionId = jsonObject.optInt("build", 0);
                            String latestWebAppVersion = jsonObject.optString("version", "");
                            // Version, download URL and md5 are saved before the comparison, so
                            // they are recorded even when no download follows.
                            ConfigStore.getInstance().put("web_app_version", latestWebAppVersion);
                            ConfigStore.getInstance().put("web_app_version_check_url", downloadUrl);
                            ConfigStore.getInstance().put("web_app_zip_md5", md5Str);
                            File indexFile = new File(StoragePaths.getResourceDir(context.getApplicationContext()));
                            // app.json is searched recursively under the resource directory and
                            // its build number is compared with the remote one.
                            indexFile = FileUtil.searchFile(indexFile, "app.json", true);
                            // Example: remote build 12 and local 10 starts a download; local 12
                            // reports the current version with its index page; forceUpdate
                            // downloads regardless.
                            if (forceUpdate || latestVersionId > readBuildNumber(indexFile)) {
                                downloadH5Package(downloadUrl, md5Str);
                            } else {
                                h5UpdateListener.onStatusChanged(TLH5VersionStatus.STATUS_CURRENT_VERSION_IS_NEW.setIndexPage(getIndexPageUrl(indexFile)));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A JSON failure is sent to this callback's own onError, where it maps
                            // by error code like network failures.
                            onError(new NetworkException(e));
                        }
                        return null;
                    }

                    @Override
                    public void onResponse(byte[] result) {

                    }

                    @Override
                    public void onError(NetworkException exception) {
                        LogTool.LogE(logTag, "onError--->" + exception.getMessage());
                        // Codes 1001 and 1003 map to ERR_NETWORK_UNAVAILABLE; every other code
                        // maps to ERR_UNKNOW_EXCEPTION.
                        switch (exception.getErrorCode()) {
                            case 1001:
                            case 1003:
                                h5UpdateListener.onError(TLH5VersionError.ERR_NETWORK_UNAVAILABLE);
                                break;
                            default:
                                h5UpdateListener.onError(TLH5VersionError.ERR_UNKNOW_EXCEPTION);
                                break;
                        }
                    }
                });
            }
        }
    }

    private void downloadH5Package(String downloadUrl, String md5Str) {
        // The network is checked again because the download may start some time after the version
        // check.
        if (!ApiClient.isNetworkAvailable(context.getApplicationContext())) {
            h5UpdateListener.onError(TLH5VersionError.ERR_NETWORK_UNAVAILABLE);
        } else {
            // Saved in the download directory under the file name taken from the URL; the md5 from
            // the descriptor is passed to the downloader.
            ApiClient.getInstance().downloadFile(downloadUrl, StoragePaths.getDownloadDir(context.getApplicationContext()), FileUtil.parseFileNameFromUrl(downloadUrl), md5Str, new FileDownloadCallback() {
                @Override
                public void onStartRequest(int fileSize) {
                    LogTool.LogE_DEBUG(logTag, "onStartRequest--->" + fileSize);
                    // The first download status is sent once the request starts and reports a
                    // size.
                    h5UpdateListener.onStatusChanged(TLH5VersionStatus.STATUS_DOWNLOADING_H5);

                }

                @Override
                public void onDownloadFinish(final File file) {
                    LogTool.LogE_DEBUG(logTag, "onDownloadFinish--->" + file.getAbsolutePath());
                    // Unpacking and swapping run on a new thread, so these later callbacks come
                    // from that thread.
                    new Thread() {
                        @Override
                        public void run() {
                            h5UpdateListener.onStatusChanged(TLH5VersionStatus.STATUS_PARSING_PACKAGE);
                            // Removes any "_Del" directory left over from an earlier swap before
                            // unpacking.
                            FileUtil.deleteFileCleanly(new File(StoragePaths.getResourceDir(context.getApplicationContext()) + "_Del"));
                            File unzipDir = new File(StoragePaths.getTmpDir(context.getApplicationContext()));
                            File indexFile = null;
                            boolean updated = false;
                            // Unzips into the tmp dir first, so the live resource dir changes only
                            // after a complete unzip; app.json is located only after a successful
                            // swap.
                            if (unzipPackage(file, unzipDir)) {
                                File resourceDir = new File(StoragePaths.getResourceDir(context.getApplicationContext()));
                                if (moveTmpToRoot(unzipDir, resourceDir)) {
                                    updated = true;
                                    indexFile = FileUtil.searchFile(resourceDir, "app.json", true);
                                }
                            }
                            // When unpacking or moving failed, an error is reported instead of
                            // the finish status.
                            if (!updated) {
                                h5UpdateListener.onError(TLH5VersionError.ERR_UNKNOW_EXCEPTION);
                                return;
                            }
                            // The index page comes from the new app.json and may be null if its
                            // index entry is missing.
                            h5UpdateListener.onStatusChanged(TLH5VersionStatus.STATUS_UPDATE_FINISH.setIndexPage(getIndexPageUrl(indexFile)));
                        }
                    }.start();
                }

                @Override
                public void onProgress(int progress) {
                    LogTool.LogE_DEBUG(logTag, "onProgress--->" + progress);
                    // Each progress step also moves state to downloading through h5UpdateListener.
                    h5UpdateListener.onProgress(progress);
                }

                @Override
                public void onError(NetworkException exception) {
                    LogTool.LogE(logTag, "onError--->" + exception.getMessage());
                    // Same code mapping as for the version check.
                    switch (exception.getErrorCode()) {
                        case 1001:
                        case 1003:
                            h5UpdateListener.onError(TLH5VersionError.ERR_NETWORK_UNAVAILABLE);
                            break;
                        default:
                            h5UpdateListener.onError(TLH5VersionError.ERR_UNKNOW_EXCEPTION);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Any exception from unpacking becomes false, so the caller handles all unzip failures through
     * one error path.
     */
    private boolean unzipPackage(File file, File targetParentDir) {
        LogTool.LogE_DEBUG(logTag, "unzipDir--->" + targetParentDir.getAbsolutePath());
        boolean success;
        try {
            success = FileUtil.unpackZip(file, targetParentDir, true);
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Does nothing and returns false if the tmp dir is null or missing. Otherwise the current root
     * is renamed to root + "_Del" and deleted. If that rename fails, the root is deleted in place.
     * Only the final rename of tmp to root decides the result. Example: ".../res" becomes
     * ".../res_Del", then tmp becomes ".../res".
     */
    private boolean moveTmpToRoot(File fileTmpPath, File fileRoot) {
        if (fileTmpPath != null && fileTmpPath.exists() && fileRoot != null) {
            File fileDel = new File(fileRoot.getAbsolutePath() + "_Del");
            boolean renameSuccess = fileRoot.renameTo(fileDel);
            LogTool.LogE_DEBUG(logTag, "moveTmp2Root--->" + renameSuccess + " " + fileRoot.getAbsolutePath());
            if (renameSuccess) {
                FileUtil.deleteFileCleanly(fileDel);
            } else {
                FileUtil.deleteFileCleanly(fileRoot);
            }
            renameSuccess = fileTmpPath.renameTo(fileRoot);
            return renameSuccess;
        }
        return false;
    }

    ///////////////////////////////////h5封装e///////////////////////////////////////////////////

    ///////////////////////////////h5 view封装s///////////////////////////////////////////

    public void startViewModuleForResult(Activity context, int requestCode) {
        // A null activity is ignored; the result returns to that activity's onActivityResult with
        // requestCode.
        if (context != null)
            context.startActivityForResult(TLBandWebActivity.createIntent(context), requestCode);
    }

    public void startViewModule(Context context) {
        // Starts the web activity without expecting a result; null contexts are ignored.
        if (context != null)
            context.startActivity(TLBandWebActivity.createIntent(context));
    }

    ///////////////////////////////h5 view封装e//////////////////////////////////////////

    private class BandServiceReceiver extends BroadcastReceiver {
        /**
         * Drives the bind sequence from service broadcasts; intents with no action are ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                LogTool.LogE_DEBUG(logTag, "onReceive--->[action]:" + intent.getAction());
                // The onCreate broadcast only confirms the service was created; binding waits for
                // onStartCommand.
                if ("com.tl.tlbandlib.TLBandService.ACTION.onCreate".equals(intent.getAction())) {
                    // 启动服务绑定第一步

                } else if ("com.tl.tlbandlib.TLBandService.ACTION.onStartCommand".equals(intent.getAction())) {
                    // 启动服务绑定第二步
                    Intent bindIntent = new Intent(TLBandSdkManager.this.context, TLBandService.class);
                    // BIND_AUTO_CREATE keeps the service alive while bound; the result arrives in
                    // serviceConnection.
                    TLBandSdkManager.this.context.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                    // Unregistered right after binding, so later broadcasts are ignored and a
                    // later ensureBandService can register a fresh receiver.
                    unregisterServiceReceiver();
                } else if ("com.tl.tlbandlib.TLBandService.ACTION.onInitFailed".equals(intent.getAction())) {
                    // 启动服务初始化失败
                    bandService = null;
                    // On init failure the receiver is dropped as well, so the next init call can
                    // try again.
                    unregisterServiceReceiver();
                }
            }
        }
    }

    /**
     * Starts the service off the calling thread; its broadcasts then continue the sequence in
     * BandServiceReceiver.
     */
    private class StartBandServiceRunner implements Runnable {
        @Override
        public void run() {
            Intent bandServiceIntent = new Intent(context, TLBandService.class);
            context.startService(bandServiceIntent);
        }
    }

    // Service connection
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to the service's local binder type, which works only for a
            // service in the same process.
            final BaseService.ServiceBinder serviceBinder = (BaseService.ServiceBinder) service;
            LogTool.LogE_DEBUG(logTag, "onServiceConnected--->" + serviceBinder.getService().getClass().getName());
            // From here on every device pass-through reaches the service.
            bandService = (TLBandService) serviceBinder.getService();
            if (bandService != null) {
                // Taken before the interfaces are created, because each one receives it.
                dataHelper = bandService.getDataHelper();
                TLSdkJavaScriptInterface.createInstance(context, dataHelper, instance);
                TLBandJavaScriptInterface.createInstance(context, dataHelper, instance);
                // Only the NFC interface also gets the service's NFC client.
                FMNfcosJavaScriptInterface.createInstance(context, dataHelper, instance).setNfcosManager(bandService.getNfcosClient());
                // Listeners can wait for this event before making device calls.
                EventBus.getDefault().post(new BleStatusEnvelope(BleStatusEnvelope.BleStatus.STATUS_SERVICE_BOUND));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the service reference is cleared; dataHelper and the interface objects keep
            // their earlier values.
            bandService = null;
        }
    };

    /**
     * Every update event goes through here: it sets state, forwards to the caller's listener if
     * any, and posts a TransactionEnvelope whose Bundle holds the data.
     */
    private TLH5VersionUpdateListener h5UpdateListener = new TLH5VersionUpdateListener() {
        @Override
        public void onProgress(int percent) {
            LogTool.LogE_DEBUG(logTag, "TLH5VersionUpdateListener--->onProgress-->[percent]:" + percent);
            // Any progress counts as downloading, whatever the percent.
            state = STATE_DOWNLOADING;
            if (updateListener != null)
                updateListener.onProgress(percent);
            Bundle bundle = new Bundle();
            bundle.putInt("percent", percent);
            EventBus.getDefault().post(new TransactionEnvelope(TransactionEnvelope.TransactionEvent.EVENT_TRANSACTION_H5_DOWNLOAD_PROGRESS_CHANGED).setExtras(bundle));
        }

        @Override
        public void onStatusChanged(TLH5VersionStatus status) {
            LogTool.LogE_DEBUG(logTag, "TLH5VersionUpdateListener--->onStatusChanged-->[status]:" + status.name());
            if (updateListener != null)
                updateListener.onStatusChanged(status);
            Bundle bundle = new Bundle();
            // The enum ordinal is sent, so reordering TLH5VersionStatus changes the numbers
            // receivers see.
            bundle.putInt("status", status.ordinal());
            switch (status) {
                // Only the two final statuses carry an index page and return state to success;
                // every other status means work is in progress.
                case STATUS_CURRENT_VERSION_IS_NEW:
                case STATUS_UPDATE_FINISH:
                    bundle.putString("index", status.getIndexPage());
                    state = STATE_SUCCESS;
                    break;

                default:
                    state = STATE_DOWNLOADING;
                    break;
            }
            EventBus.getDefault().post(new TransactionEnvelope(TransactionEnvelope.TransactionEvent.EVENT_TRANSACTION_H5_UPDATE_STATUS_CHANGED).setExtras(bundle));
        }

        @Override
        public void onError(TLH5VersionError error) {
            LogTool.LogE(logTag, "TLH5VersionUpdateListener--->onError-->[error]:" + error.name());
            // Stays in the error state until a new check or service start resets it.
            state = STATE_ERROR;
            if (updateListener != null)
                updateListener.onError(error);
            Bundle bundle = new Bundle();
            // Sent as an ordinal, like the status codes.
            bundle.putInt("error", error.ordinal());
            EventBus.getDefault().post(new TransactionEnvelope(TransactionEnvelope.TransactionEvent.EVENT_TRANSACTION_H5_UPDATE_ERROR).setExtras(bundle));
        }
    };

}
