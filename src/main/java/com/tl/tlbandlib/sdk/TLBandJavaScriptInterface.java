/*
 * Connects a WebView page to the band SDK. Each @JavascriptInterface method takes a callback id,
 * and sometimes a JSON string of parameters, and forwards the request to sdkManager. When the SDK
 * listener fires, the method builds a JSON object and evaluateCallback hands it back to the page
 * under that id. One instance is made through createInstance and exposed to JavaScript under the
 * name in pendingParam; registerJavascriptInterface must run before the page can call it, and
 * destroy removes both the binding and the EventBus subscription. Listeners for Bluetooth state,
 * scanning and connection keep their callback ids in fields, so a newer registration replaces the
 * older id, while one-shot commands capture their id in an anonymous listener. Most command
 * replies share one code scheme: 0 when the SDK reports success, 1 when it reports the function
 * unsupported and 2 for any other status.
 */
package com.tl.tlbandlib.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.caltevan.bsbandlib.callback.AncsSwitchGetListener;
import com.caltevan.bsbandlib.callback.AncsSwitchListener;
import com.caltevan.bsbandlib.callback.ActualSportListener;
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
import com.caltevan.bsbandlib.sdk.BloodOxygenRecord;
import com.caltevan.bsbandlib.sdk.BloodPressureRecord;
import com.caltevan.bsbandlib.sdk.CommandStatus;
import com.caltevan.bsbandlib.sdk.DevFuncUtil;
import com.caltevan.bsbandlib.sdk.HealthDataSplitter;
import com.caltevan.bsbandlib.sdk.HeartRateData;
import com.caltevan.bsbandlib.sdk.SitReminder;
import com.caltevan.bsbandlib.sdk.SportsRecord;
import com.caltevan.bsbandlib.sdk.UpdateInfo;
import com.caltevan.bsbandlib.sdk.UserProfile;
import com.caltevan.bsbandlib.sleep.SleepSegment;
import com.caltevan.bsbandlib.sleep.SleepSummary;
import com.caltevan.bsbandlib.util.DeviceInfo;
import com.caltevan.bsbandlib.util.TimeCodec;
import com.tl.tlbandlib.event.BleStatusEnvelope;
import com.tl.tlbandlib.event.TransactionEnvelope;
import com.tl.tlbandlib.module.nfc.SharedPreferencesHelper;
import com.tl.tlbandlib.util.LogTool;
import com.tl.tlbandlib.util.PermissionUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TLBandJavaScriptInterface extends TLBaseJavaScriptInterface {

    /**
     * Values sent to the page under the blestate key. getBLEState only ever yields STATE_ON or
     * STATE_OFF, while bleStateListener can also yield STATE_NO_BLUETOOTH.
     */
    private static final int STATE_UNKNOWN = 0;
    private static final int STATE_ON = 1;
    private static final int STATE_OFF = 2;
    private static final int STATE_NO_BLUETOOTH = 3;

    /**
     * Numeric DFU phases sent to the page as status. onDfuStatusChanged maps the SDK's DfuStatus
     * values of the same names onto them.
     */
    private static final int DFU_STATUS_PREPARING = 1;
    private static final int DFU_STATUS_SETUP_START = 2;
    private static final int DFU_STATUS_SETUP_FINISH = 3;

    /**
     * Single shared instance. It stays null until createInstance runs, so getInstance returns null
     * before then.
     */
    private static TLBandJavaScriptInterface instance;

    /**
     * Last Bluetooth state known to this object. Both getBLEState and bleStateListener write it,
     * so whichever ran last decides the value the other reports next.
     */
    private int bleState = STATE_UNKNOWN;
    /**
     * Callback id given to setBLEStateListener. Every state event from bleStateListener goes to
     * it, and a newer registration replaces it.
     */
    private String bleStateCallbackId;
    /**
     * Callback id from startDiscoverDevice. Every scan result is sent to it, so a second discovery
     * request redirects results from any scan still running.
     */
    private String scanCallbackId;

    public static TLBandJavaScriptInterface getInstance() {
        return instance;
    }

    /**
     * Double-checked creation under the class lock. The first call builds the instance, and later
     * calls return that instance and ignore their own context, helper and manager arguments.
     */
    public static TLBandJavaScriptInterface createInstance(Context context, SharedPreferencesHelper dataHelper, TLBandSdkManager sdkManager){
        if(instance == null){
            synchronized (TLBandJavaScriptInterface.class){
                if(instance == null){
                    instance = new TLBandJavaScriptInterface(context, dataHelper, sdkManager);
                }
            }
        }

        return instance;
    }

    /**
     * Private, so the single instance can only come from createInstance.
     */
    private TLBandJavaScriptInterface(Context context, SharedPreferencesHelper dataHelper, TLBandSdkManager sdkManager) {
        super(context, dataHelper, sdkManager);
        // The name under which the page reaches this object. registerJavascriptInterface passes it
        // to addJavascriptInterface and destroy passes it to removeJavascriptInterface, so both
        // calls must see the same value; page script then calls, for example,
        // TLBand.getBLEState().
        pendingParam = "TLBand";
    }

    @Override
    public void registerJavascriptInterface(WebView webView) {
        super.registerJavascriptInterface(webView);

        // EventBus rejects registering the same subscriber twice, so this check lets the method
        // run again for a new or reloaded WebView without failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // A null WebView still leaves the EventBus subscription in place; only the JavaScript
        // binding is skipped.
        if (webView != null) {
            LogTool.LogE_DEBUG(logTag, "registerJavascriptInterface--->"+pendingParam);
            // The view is kept in the field so that destroy can later remove the binding from the
            // same view.
            this.webView = webView;
            this.webView.addJavascriptInterface(this, pendingParam);
        }
    }

    @Override
    public void destroy() {
        super.destroy();

        // Mirrors the guarded register, so destroy may run more than once, or before any
        // registration, without failing.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (webView != null) {
            webView.removeJavascriptInterface(pendingParam);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventStatus(BleStatusEnvelope env) {
        LogTool.LogE_DEBUG(logTag, "onEventStatus--->"+env.getState().name());
        env.getState().ordinal();
    }

    @JavascriptInterface
    public String getBLEState() {
        //0-未知 1-蓝牙已打开 2-蓝牙未打开 3-没有蓝牙
        LogTool.LogE_DEBUG(logTag, "getBLEState--->");
        // checkBleState gives only a boolean, so the reply is 1 when it is true and 2 otherwise.
        // The result also overwrites the bleState field that bleStateListener reports from.
        boolean result = sdkManager.checkBleState();
        bleState = result?1:2;

        // Unlike most methods here, the JSON is the return value of this method and is not sent
        // through evaluateCallback.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("blestate", bleState);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return  jsonObj.toString();
    }

    @JavascriptInterface
    public void setBLEStateListener(String callBackId) {
        LogTool.LogE_DEBUG(logTag, "setBLEStateListener--->");
        // An empty id returns before the listener is attached, so no state events are wired up at
        // all.
        if (TextUtils.isEmpty(callBackId)) return;

        bleStateCallbackId = callBackId;
        // The same listener object is attached on every call; only the stored callback id changes
        // between registrations.
        sdkManager.setBleStateCallback(bleStateListener);
    }

    /**
     * Shared listener for Bluetooth adapter events. It maps the SDK state to the numeric codes,
     * stores the code in bleState and pushes a blestate JSON to bleStateCallbackId.
     */
    private BSBandSDKManager.BleStateListener bleStateListener = new BSBandSDKManager.BleStateListener() {
        @Override
        public void onBleState(BSBandSDKManager.BleState bleState, String description) {
            LogTool.LogE_DEBUG(logTag, "onBleState--->[state]:" + bleState.name()+" [msg]:"+description);
            // A state outside these three cases leaves the field unchanged, so the page then
            // receives the previous value again.
            switch (bleState) {
                case BLE_STATE_ON:
                    TLBandJavaScriptInterface.this.bleState = STATE_ON;
                    break;
                case BLE_STATE_OFF:
                    TLBandJavaScriptInterface.this.bleState = STATE_OFF;
                    break;
                case BLE_STATE_NO_BLUETOOTH:
                    TLBandJavaScriptInterface.this.bleState = STATE_NO_BLUETOOTH;
                    break;
            }

            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("blestate", TLBandJavaScriptInterface.this.bleState);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            evaluateCallback(jsonObj.toString(), bleStateCallbackId, null);
        }
    };

    @JavascriptInterface
    public void startDiscoverDevice(String callBackId) {
        LogTool.LogE_DEBUG(logTag, "startDiscoverDevice--->");
        // Without a callback id no scan is started, because results would have no id to be
        // delivered to.
        if (TextUtils.isEmpty(callBackId)) return;

        scanCallbackId = callBackId;
        startScanDevice();
    }

    public void startScanDevice() {
        // The request branch is taken only when neither coarse nor fine location is granted;
        // either permission alone lets the scan start.
        if(!PermissionUtil.checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                &&!PermissionUtil.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // The bundle carries the permission list and request code for whichever EventBus
            // subscriber handles EVENT_TRANSACTION_NEED_PERMISSION. This call returns without
            // scanning, so a scan needs another startScanDevice call after the permission is
            // granted.
            Bundle bundle = new Bundle();
            bundle.putStringArray("permissions", new String[]{Manifest.permission.ACCESS_COARSE_LOCATION});
            bundle.putInt("requestCode", 2002);

            EventBus.getDefault().post( new TransactionEnvelope(TransactionEnvelope.TransactionEvent.EVENT_TRANSACTION_NEED_PERMISSION)
                    .setExtras(bundle) );
        } else {
            sdkManager.startScanDevice(scanListener);
        }
    }

    @JavascriptInterface
    public void stopDiscoverDevice() {
        LogTool.LogE_DEBUG(logTag, "stopDiscoverDevice--->");

        // Stops scanning in the SDK. The stored scan callback id is not cleared here.
        sdkManager.stopScanDevice();
    }

    /**
     * Fires once per discovered device, each time with a JSON of name, identifier and rssi.
     * identifier carries getAddress() and rssi carries getState().
     */
    private ScanListener scanListener = new ScanListener() {

        @Override
        public void onScanDevice(DeviceInfo deviceInfo) {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("name", deviceInfo.getName());
                jsonObj.put("identifier", deviceInfo.getAddress());
                jsonObj.put("rssi", deviceInfo.getState());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // If a put throws, the partly filled object is still sent; every reply in this class
            // follows the same rule.
            evaluateCallback(jsonObj.toString(), scanCallbackId, null);
        }
    };

    /**
     * Callback id for connection state. Both the immediate reply in connectDevice and every
     * connectionListener event go to it, so setConnectionStateListener has to run before
     * connectDevice for the page to see either.
     */
    private String connectionCallbackId;
    @JavascriptInterface
    public void setConnectionStateListener(String callBackId) {
        LogTool.LogE_DEBUG(logTag, "setConnectionStateListener--->");
        if (TextUtils.isEmpty(callBackId)) return;

        connectionCallbackId = callBackId;
        // Attaches the same listener on every call; only the stored id changes.
        sdkManager.setConnectionCallback(connectionListener);
    }

    @JavascriptInterface
    public void connectDevice(String params) {
        LogTool.LogE_DEBUG(logTag, "connectDevice--->[param]:" + params);
        // A null from parseJson ends the call with no reply to the page.
        JSONObject jsonObject = parseJson(params);
        if(jsonObject == null) return;

        // A missing identifier becomes an empty string and is still passed to the SDK.
        // isFirstConnect is true for any nonzero value, so 2 gives true and a missing key gives
        // false. A missing code falls back to a fixed default.
        String identifier = jsonObject.optString("identifier", "");
        boolean isFirstConnect = jsonObject.optInt("isFirstConnect", 0) == 0 ? false : true;
        String code = jsonObject.optString("code", "888888");
        // ret is mapped at once: true is reported as state 1 and false as state 3. States 2 and 0
        // come only later, from connectionListener.
        boolean ret = sdkManager.connectDevice(identifier, isFirstConnect, code);
        LogTool.LogE_DEBUG(logTag, "connectDevice return--->" + ret);

        JSONObject jsonObj = new JSONObject();
        try {
            //0-未连接 1-连接中 2-已连接 3-无法连接
            jsonObj.put("state", ret ? 1 : 3);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The reply goes to connectionCallbackId because connectDevice takes no callback id of its
        // own.
        evaluateCallback(jsonObj.toString(), connectionCallbackId, null);
    }

    @JavascriptInterface
    public void disconnectDevice() {
        LogTool.LogE_DEBUG(logTag, "disconnectDevice--->");

        // Sends no reply itself; any change of state reaches the page only through
        // connectionListener.
        sdkManager.disconnectDevice();
    }

    @JavascriptInterface
    public String getConnectionState() {
        // Answered by return value, not by callback. BLE_DEVICE_BLE_CONNECTED and
        // BLE_DEVICE_CONNECTING both report 1, only BLE_DEVICE_CONNECTED reports 2, and every
        // other status reports 0, so this method never returns 3.
        DeviceInfo.ConnectionState status = sdkManager.getConnectionStatus();
        LogTool.LogE_DEBUG(logTag, "getConnectionState--->[status]:" + status.name());

        JSONObject jsonObj = new JSONObject();
        try {
            switch (status) {
                case BLE_DEVICE_BLE_CONNECTED:
                    jsonObj.put("state", 1);
                    break;
                case BLE_DEVICE_CONNECTED:
                    jsonObj.put("state", 2);
                    break;
                case BLE_DEVICE_CONNECTING:
                    jsonObj.put("state", 1);
                    break;
                default:
                    jsonObj.put("state", 0);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObj.toString();
    }

    /**
     * Connection events from the SDK. Each one builds a state JSON with the same codes that
     * connectDevice uses and sends it to connectionCallbackId.
     */
    private ConnectionCallback connectionListener = new ConnectionCallback() {
        @Override
        public String onReuqestVerificationCode() {
            return null;
        }

        @Override
        public void onConnectSucceed() {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("state", 2);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            evaluateCallback(jsonObj.toString(), connectionCallbackId, null);
        }

        @Override
        public void onFailedToConnect() {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("state", 3);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            evaluateCallback(jsonObj.toString(), connectionCallbackId, null);
        }

        @Override
        public void onDisconnect() {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("state", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            evaluateCallback(jsonObj.toString(), connectionCallbackId, null);
        }
    };

    @JavascriptInterface
    public void getDeviceInfo(String callBackId) {
        LogTool.LogE_DEBUG(logTag, "getDeviceInfo--->");
        if (TextUtils.isEmpty(callBackId)) return;

        // The function table is read directly from sdkManager. A null table gives result 1 with no
        // other keys, and a non-null table gives result 0 with every key below.
        DevFuncUtil.DevFuncTable info = sdkManager.getDeviceInfo();
        JSONObject jsonObj = new JSONObject();
        try {
            if(info != null) {
                jsonObj.put("result", 0);
                jsonObj.put("deviceType", info.getMajorVersion());                                    //硬件设备类型
                jsonObj.put("majorVersion", info.getMinorVersion());
                jsonObj.put("minorVersion", info.getRevision());
                // Each capability boolean becomes 1 or 0, so the page receives numbers and never
                // JSON booleans.
                jsonObj.put("hasScreen", info.isScreenEnabled() ? 1 : 0);                               //是否有屏幕
                jsonObj.put("hasVibrator", info.isVibrationEnabled() ? 1 : 0);                          //是否有振动
                // supportAlarm is derived from the alarm count: a getAlarmMaxCount() of 4 gives
                // supportAlarm 1 and supportAlarmCount 4, while 0 gives 0 for both.
                jsonObj.put("supportAlarm", info.getAlarmMaxCount() > 0 ? 1 : 0);                       //闹钟功能支持：0-不支持 1-支持
                jsonObj.put("supportSedentaryRemind", info.isLongSitReminder() ? 1 : 0);                //久坐提醒功能
                jsonObj.put("supportANCS", info.isAncsEnabled() ? 1 : 0);                               //ANCS推送功能
                jsonObj.put("supportWeChatSport", info.isWechatSportEnabled() ? 1 : 0);                 //微信运动
                jsonObj.put("supportAPDU", info.isApduEnabled() ? 1 : 0);
                jsonObj.put("supportRemoteCamera", info.isRemoteModeEnabled() ? 1 : 0);                 //远程控制模式
                jsonObj.put("supportDisconnectAlert", info.isDisconnectReminder() ? 1 : 0);             //断开提醒
                jsonObj.put("supportLocateAdvertising", info.isLocationBroadcastEnabled() ? 1 : 0);    //定位广播
                jsonObj.put("supportAlarmCount", info.getAlarmMaxCount());
                jsonObj.put("supportCustomDisplay", info.isScreenSelectEnabled() ? 1 : 0);    //自定义表盘
                jsonObj.put("supportRaiseToWake", info.isRaiseToWakeEnabled() ? 1 : 0);    //抬腕亮屏
                jsonObj.put("supportRestingHeartRate", info.isNewProtocolSleep() ? 1 : 0);    //静息心率
                jsonObj.put("supportDynamicHeartRate", info.isDynamicHeartRate() ? 1 : 0);    //动态心率
                jsonObj.put("supportBloodPressure", info.isBloodPressureEnabled() ? 1 : 0);    //支持上传血压数据
                jsonObj.put("supportBloodOxygen", info.isBloodOxygenEnabled() ? 1 : 0);    //支持上传血氧数据
                jsonObj.put("supportElectrocardiogram", info.isHeartCurrentEnabled() ? 1 : 0);    //支持心电测量
            } else {
                jsonObj.put("result", 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // evaluateCallback is called within this method. The command methods below reply only
        // later, from their SDK listeners.
        evaluateCallback(jsonObj.toString(), callBackId, null);
    }

    @JavascriptInterface
    public void updateDeviceTime(String callBackId) {
        LogTool.LogE_DEBUG(logTag, "updateDeviceTime--->");
        if (TextUtils.isEmpty(callBackId)) return;

        // The reply arrives in onSetDeviceTime, where the SDK status becomes result 0, 1 or 2.
        sdkManager.setDeviceTime(new DeviceTimeSetListener() {
            @Override
            public void onSetDeviceTime(CommandStatus commandStatus) {
                JSONObject jsonObj = new JSONObject();
                try {
                    int result = 0;
                    // This three-way mapping recurs in every command reply below. Only
                    // CMD_STATUS_CMD_EXECUTE_SUCCEED gives 0 and only
                    // CMD_STATUS_FUNCTION_UNSUPPORTED gives 1, so any other CommandStatus gives 2.
                    switch(commandStatus) {
                        case CMD_STATUS_CMD_EXECUTE_SUCCEED:
                            result = 0;
                            break;
                        case CMD_STATUS_FUNCTION_UNSUPPORTED:
                            result = 1;
                            break;
                        default:
                            result = 2;
                            break;
                    }

                    jsonObj.put("result", result);       //0-成功 1-不支持 2-失败

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // callBackId is captured by this anonymous listener, so overlapping requests each
                // reply to their own id and do not overwrite a shared field.
                evaluateCallback(jsonObj.toString(), callBackId, null);
            }
        });
    }

    @JavascriptInterface
    public void getDeviceBattery(String callBackId) {
        LogTool.LogE_DEBUG(logTag, "getDeviceBattery--->");
        if (TextUtils.isEmpty(callBackId)) return;

        sdkManager.getDeviceBattery(new BatteryListener() {
            @Override
            public void onGetDeviceBattery(CommandStatus commandStatus, int value) {
                JSONObject jsonObj = new JSONObject();
                try {
                    int result = 0;
                    switch(commandStatus) {
                        case CMD_STATUS_CMD_EXECUTE_SUCCEED:
                            result = 0;
                            break;
                        case CMD_STATUS_FUNCTION_UNSUPPORTED:
                            result = 1;
                            break;
                        default:
                            result = 2;
                            break;
                    }

                    jsonObj.put("result", result);       //0-成功 1-不支持 2-失败
                    // battery is added whatever the status, so an unsupported or failed reply
                    // still carries the value the SDK passed in.
                    jsonObj.put("battery", value);       //电池电量
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                evaluateCallback(jsonObj.toString(), callBackId, null);
            }
        });
    }

    @JavascriptInterface
    public void getUserInfo(String callBackId) {
        LogTool.LogE_DEBUG(logTag, "getUserInfo--->");
        if (TextUtils.isEmpty(callBackId)) return;

        sdkManager.getUserInfo(new UserInfoListener() {
            @Override
            public void onGetUserInfo(CommandStatus commandStatus, UserProfile userProfile) {
                JSONObject jsonObj = new JSONObject();
                try {
                    int result = 0;
                    switch(commandStatus) {
                        case CMD_STATUS_CMD_EXECUTE_SUCCEED:
                            result = 0;
                            // Profile fields appear only on success with a non-null profile. A
                            // successful reply with a null profile carries result 0 alone.
                            if(userProfile != null) {
                                jsonObj.put("height", userProfile.getHeight());
                                jsonObj.put("weight", userProfile.getWeight());
                                jsonObj.put("age", userProfile.getAge());
                                jsonObj.put("sex", userProfile.getSex());
                            }

                            break;
                        case CMD_STATUS_FUNCTION_UNSUPPORTED:
                            result = 1;
                            break;
                        default:
                            result = 2;
                            break;
                    }

                    // result is written after the switch, so every reply has it, including replies
                    // without profile fields.
                    jsonObj.put("result", result);         //0-成功 1-不支持 2-失败

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                evaluateCallback(jsonObj.toString(), callBackId, null);
            }
        });
    }

    @JavascriptInterface
    public void updateUserInfo(String params, String callBackId) {
        LogTool.LogE_DEBUG(logTag, "updateUserInfo--->[param]:" + params);
        // The callback id is checked before the JSON is parsed, and either check failing stops the
        // call before anything is sent to the band.
        if (TextUtils.isEmpty(callBackId)) return;

        JSONObject jsonObject = parseJson(params);
        if(jsonObject == null) return;

        // Missing keys fall back to height 170, weight 55, age 20 and sex 1. The last two
        // constructor arguments are always 60 and 90, whatever the page sends, so {"height":180}
        // sends 180, 55, 20, 1, 60, 90.
        UserProfile userProfile = new UserProfile(jsonObject.optInt("height", 170), jsonObject.optInt("weight", 55), jsonObject.optInt("age", 20), jsonObject.optInt("sex", 1), 60, 90);
        sdkManager.setUserInfo(userProfile, new UserInfoSetListener() {
            @Override
            public void onSetUserInfo(CommandStatus commandStatus) {
                JSONObject jsonObj = new JSONObject();
                try {
                    int result = 0;
                    switch(commandStatus) {
                        case CMD_STATUS_CMD_EXECUTE_SUCCEED:
                            result = 0;
                            break;
                        case CMD_STATUS_FUNCTION_UNSUPPORTED:
                            result = 1;
                            break;
                        default:
                            result = 2;
                            break;
                    }

                    jsonObj.put("result", result);         //0-成功 1-不支持 2-失败

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                evaluateCallback(jsonObj.toString(), callBackId, null);
            }
        });
    }

    @JavascriptInterface
    public void getANCSStatus(String callBackId) {
        LogTool.LogE_DEBUG(logTag, "getANCSStatus--->");
        if (TextUtils.isEmpty(callBackId)) return;

        // Reads the call and message switches from the band. The reply turns the pair into one
        // status code.
        sdkManager.getAncsStatus(new AncsSwitchGetListener() {
            @Override
            public void onGetAncsSwitch(CommandStatus commandStatus, boolean isPhoneEnable, boolean isMsgEnable) {

                // One message flag drives both the msg and sms keys and both receiver arguments,
                // so the two always hold the same value. The values are stored and applied only
                // when the command succeeded.
                if (commandStatus == CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED) {
                    dataHelper.saveBoolean("key_sdk_ancs_call_switch", isPhoneEnable);
                    dataHelper.saveBoolean("key_sdk_ancs_msg_switch", isMsgEnable);
                    dataHelper.saveBoolean("key_sdk_ancs_sms_switch", isMsgEnable);
                    sdkManager.setAncsReceiver(isPhoneEnable, isMsgEnable, isMsgEnable, false);
                }

                JSONObject jsonObj = new JSONObject();
                try {
                    int result = 0;
                    switch(commandStatus) {
                        case CMD_STATUS_CMD_EXECUTE_SUCCEED:
                        // status is computed from the two switches: both on gives 1, both off
                        // gives 0, call only gives 2, and message only keeps the initial 3. For
                        // example, isPhoneEnable false with isMsgEnable true gives 3.
                        int status = 3;
                            result = 0;
                            if (isPhoneEnable && isMsgEnable) {
                                status = 1;
                            } else if (!isPhoneEnable && !isMsgEnable) {
                                status = 0;
                            } else if (isPhoneEnable) {
                                status = 2;
                            }

                            jsonObj.put("status", status);        //0-关闭 1-开启 2-仅来电 3-仅消息
                            break;
                        case CMD_STATUS_FUNCTION_UNSUPPORTED:
                            result = 1;
                            break;
                        default:
                            result = 2;
                            break;
                    }

                    jsonObj.put("result", result);         //0-成功 1-不支持 2-失败
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                evaluateCallback(jsonObj.toString(), callBackId, null);
            }
        });
    }

    @JavascriptInterface
    public void updateANCSStatus(String params, String callBackId) {
        LogTool.LogE_DEBUG(logTag, "updateANCSStatus--->[param]:" + params);
        if (TextUtils.isEmpty(callBackId)) return;

        JSONObject jsonObject = parseJson(params);
        if(jsonObject == null) return;

        // A missing status defaults to 0, which also stores the bind flag as false.
        int status = jsonObject.optInt("status", 0);
        // The bind flag is saved before the band replies, so it holds the requested value even
        // when the command then fails or is unsupported.
        dataHelper.saveBoolean("key_sdk_bind_status", status != 0);
        // status is passed to the SDK unchanged. The listener receives the call and message
        // switches as two booleans, and only those booleans are stored.
        sdkManager.setAncsStatus(status, new AncsSwitchListener() {
            @Override
            public void onSetAncsSwitch(CommandStatus commandStatus, boolean isPhoneEnable, boolean isMsgEnable) {
                LogTool.LogE_DEBUG(logTag, "onSetAncsSwitch--->");
                JSONObject jsonObj = new JSONObject();
                try {
                    int result = 0;
                    switch(commandStatus) {
                        case CMD_STATUS_CMD_EXECUTE_SUCCEED:
                            result = 0;
                            // Unlike the bind flag, the switch values and the receiver setting
                            // change only when the band confirms success. They take the values the
                            // callback reports, not the requested status.
                            dataHelper.saveBoolean("key_sdk_ancs_call_switch", isPhoneEnable);
                            dataHelper.saveBoolean("key_sdk_ancs_msg_switch", isMsgEnable);
                            dataHelper.saveBoolean("key_sdk_ancs_sms_switch", isMsgEnable);
                            sdkManager.setAncsReceiver(isPhoneEnable, isMsgEnable, isMsgEnable, false);

                            break;
                        case CMD_STATUS_FUNCTION_UNSUPPORTED:
                            result = 1;
                            break;
                        default:
                            result = 2;
                            break;
                    }

                    jsonObj.put("result", result);       //0-成功 1-不支持 2-失败

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                evaluateCallback(jsonObj.toString(), callBackId, null);
            }
        });
    }

    @JavascriptInterface
    public void getSedentaryRemind(String callBackId) {
        LogTool.LogE_DEBUG(logTag, "getSedentaryRemind--->");
        if (TextUtils.isEmpty(callBackId)) return;

        sdkManager.getSitAlarm(new SitAlarmListener() {
            @Override
            public void onGetSitAlarm(CommandStatus commandStatus, SitReminder  sitReminder) {
                JSONObject jsonObj = new JSONObject();
                try {
                    switch(commandStatus) {
                        case CMD_STATUS_CMD_EXECUTE_SUCCEED:
                            // result is put first here, so a success with a null reminder gives a
                            // reply that holds result 0 and nothing else.
                            jsonObj.put("result", 0);           //0-成功 1-不支持 2-失败

                            if(sitReminder != null) {
                                jsonObj.put("enable", sitReminder.isOpen()?1:0);
                                jsonObj.put("beginHour", sitReminder.getSitStartHour());
                                jsonObj.put("endHour", sitReminder.getSitEndHour());
                                jsonObj.put("interval", sitReminder.getInterval());

                                // getRepeat() is packed into one byte by TimeCodec.bitsToByte.
                                // Masking with 0xff turns the signed byte into a value from 0 to
                                // 255, so a byte of -1 becomes 255 and not -1.
                                byte flag = TimeCodec.bitsToByte(sitReminder.getRepeat());
                                jsonObj.put("dayFlag", 0xff & flag);
                            }

                            break;
                        case CMD_STATUS_FUNCTION_UNSUPPORTED:
                            jsonObj.put("result", 1);
                            break;
                        default:
                            jsonObj.put("result", 2);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                evaluateCallback(jsonObj.toString(), callBackId, null);
            }
        });
    }

    @JavascriptInterface
    public void updateSedentaryRemind(String params, String callBackId) {
        LogTool.LogE_DEBUG(logTag, "updateSedentaryRemind--->[param]:" + params);
        if (TextUtils.isEmpty(callBackId)) return;

        JSONObject jsonObject = parseJson(params);
        if(jsonObject == null) return;

        // Missing keys give enable false, hours 9 to 18, dayFlag 0 and interval 60. dayFlag keeps
        // only its low eight bits before TimeCodec.toBitArray expands it, so 257 becomes 1 and 127
        // stays 127.
        SitReminder sitReminder = new SitReminder(jsonObject.optInt("enable", 0) == 0 ? false : true, jsonObject.optInt("beginHour", 9), jsonObject.optInt("endHour", 18), TimeCodec.toBitArray((byte)(jsonObject.optInt("dayFlag", 0) & 0xff)), jsonObject.optInt("interval", 60));
        sdkManager.setSitAlarm(sitReminder, new SitAlarmSetListener() {
            @Override
            public void onSetSitAlarm(CommandStatus commandStatus) {
                JSONObject jsonObj = new JSONObject();
                try {
                    switch(commandStatus) {
                        case CMD_STATUS_CMD_EXECUTE_SUCCEED:
                            jsonObj.put("result", 0);
                            break;
                        case CMD_STATUS_FUNCTION_UNSUPPORTED:
                            jsonObj.put("result", 1);
                            break;
                        default:
                            jsonObj.put("result", 2);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                evaluateCallback(jsonObj.toString(), callBackId, null);
            }
        });
    }

    @JavascriptInterface
    public void getAlarmConfig(String params, String callBackId) {
        LogTool.LogE_DEBUG(logTag, "getAlarmConfig--->[param]:" + params);
        if (TextUtils.isEmpty(callBackId)) return;

        JSONObject jsonObject = parseJson(params);
        if(jsonObject == null) return;

        // A missing index reads alarm 0.
        int index = jsonObject.optInt("index", 0);
        sdkManager.getSleepAlarm(index, new SleepAlarmArrayListener() {
            // Only onGetSleepAlarmByIndex replies to the page. If the SDK answers through either
            // of these two callbacks, the page receives nothing.
            @Override
            public void onGetSleepAlarmArray(CommandStatus commandStatus, AlarmSetting2[] alarms) {

            }

            @Override
            public void onGetSleepAlarm(CommandStatus commandStatus, AlarmSetting2 alarm) {

            }

            @Override
            public void onGetSleepAlarmByIndex(CommandStatus commandStatus, int index, AlarmSetting2 alarm) {
                JSONObject jsonObj = new JSONObject();
                try {
                    switch(commandStatus) {
                        case CMD_STATUS_CMD_EXECUTE_SUCCEED:
                            // As with the sedentary reminder, result comes first and the alarm
                            // fields are added only for a non-null alarm.
                            jsonObj.put("result", 0);           //0-成功 1-不支持 2-失败

                            if(alarm != null) {
                                jsonObj.put("enable", alarm.isOpen()?1:0);
                                jsonObj.put("hour", alarm.getHour());
                                jsonObj.put("minute", alarm.getMinute());

                                byte flag = TimeCodec.bitsToByte(alarm.getRepeat());
                                // dayFlag uses the same 0 to 255 encoding that updateAlarmConfig
                                // accepts as input.
                                jsonObj.put("dayFlag", 0xff & flag);
                            }

                            break;
                        case CMD_STATUS_FUNCTION_UNSUPPORTED:
                            jsonObj.put("result", 1);
                            break;
                        default:
                            jsonObj.put("result", 2);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                evaluateCallback(jsonObj.toString(), callBackId, null);
            }
        });
    }

    @JavascriptInterface
    public void updateAlarmConfig(String params, String callBackId) {
        LogTool.LogE_DEBUG(logTag, "updateAlarmConfig--->[param]:" + params);
        if (TextUtils.isEmpty(callBackId)) return;

        JSONObject jsonObject = parseJson(params);
        if(jsonObject == null) return;

        // Missing keys give a disabled alarm at hour 7, minute 0, with dayFlag 0. index is read
        // separately and defaults to 0, so a request without index writes alarm 0.
        AlarmSetting2 alarm = new AlarmSetting2(jsonObject.optInt("enable", 0) == 0 ? false : true, jsonObject.optInt("hour", 7), jsonObject.optInt("minute", 0), TimeCodec.toBitArray((byte)(jsonObject.optInt("dayFlag", 0) & 0xff)));
        sdkManager.setSleepAlarm(jsonObject.optInt("index", 0), alarm, new SleepAlarmSetListener() {
            @Override
            public void onSetSleepAlarm(CommandStatus commandStatus) {
                JSONObject jsonObj = new JSONObject();
                try {
                    switch(commandStatus) {
                        case CMD_STATUS_CMD_EXECUTE_SUCCEED:
                            jsonObj.put("result", 0);
                            break;
                        case CMD_STATUS_FUNCTION_UNSUPPORTED:
                            jsonObj.put("result", 1);
                            break;
                        default:
                            jsonObj.put("result", 2);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                evaluateCallback(jsonObj.toString(), callBackId, null);
            }
        });
    }

    @JavascriptInterface
    public void getRealtimeSportsData(String callBackId) {
        LogTool.LogE_DEBUG(logTag, "getRealtimeSportsData--->");
        if (TextUtils.isEmpty(callBackId)) return;

        sdkManager.getRealtimeSportsData(new ActualSportListener() {
            @Override
            public void onGetActualSportData(CommandStatus commandStatus, int steps, int calorie, int distance) {
                JSONObject jsonObj = new JSONObject();
                try {
                    switch(commandStatus) {
                        case CMD_STATUS_CMD_EXECUTE_SUCCEED:
                            jsonObj.put("result", 0);           //0-成功 1-不支持 2-失败
                            jsonObj.put("step", steps);
                            jsonObj.put("calorie", calorie);
                            jsonObj.put("distance", distance);
                            break;
                        case CMD_STATUS_FUNCTION_UNSUPPORTED:
                            jsonObj.put("result", 1);
                            break;
                        default:
                            jsonObj.put("result", 2);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                evaluateCallback(jsonObj.toString(), callBackId, null);
            }
        });
    }

    @JavascriptInterface
    public void clearRealtimeSportsData(String callBackId) {
        LogTool.LogE_DEBUG(logTag, "clearRealtimeSportsData--->");
        if (TextUtils.isEmpty(callBackId)) return;

        // No data comes back, only whether the band accepted the clear, reported with the common
        // 0, 1 or 2 mapping.
        sdkManager.clearRealtimeSportsData(new ClearSportDataListener() {
            @Override
            public void onClearActualSportData(CommandStatus commandStatus) {
                JSONObject jsonObj = new JSONObject();
                try {
                    switch(commandStatus) {
                        case CMD_STATUS_CMD_EXECUTE_SUCCEED:
                            jsonObj.put("result", 0);
                            break;
                        case CMD_STATUS_FUNCTION_UNSUPPORTED:
                            jsonObj.put("result", 1);
                            break;
                        default:
                            jsonObj.put("result", 2);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                evaluateCallback(jsonObj.toString(), callBackId, null);
            }
        });
    }

    @JavascriptInterface
    public void getSportsAndSleepData(String callBackId) {
        LogTool.LogE_DEBUG(logTag, "getSportsAndSleepData--->");

        if (TextUtils.isEmpty(callBackId)) return;

        sdkManager.getSportsAndSleepData(new SportsAndSleepListener() {
            @Override
            public void onGetSportsAndSleepData(CommandStatus commandStatus, List<SportsRecord> listSports, SleepSummary sleepData) {
                JSONObject jsonObj = new JSONObject();
                try {
                    switch(commandStatus) {
                        case CMD_STATUS_CMD_EXECUTE_SUCCEED:
                            jsonObj.put("result", 0);               //0-成功 1-不支持 2-失败
                            // sportsDataArray is present on every success. It is empty when the
                            // list is null or empty.
                            JSONArray jsonArray = new JSONArray();
                            if(!(listSports == null||listSports.isEmpty())) {
                                for(SportsRecord item : listSports) {
                                    JSONObject jsonItem = new JSONObject();
                                    // A null entry is skipped after its JSONObject is made, so it
                                    // leaves no gap in the array.
                                    if(item == null) continue;

                                    // Millisecond timestamps become whole seconds by dividing by
                                    // 1000 and casting to int, so 90,500 ms gives 90. Every
                                    // timestamp sent from this method and from getHealthData is
                                    // converted the same way.
                                    int itemTime = (int)(item.getTimestamp()/1000);
                                    jsonItem.put("time", itemTime);
                                    jsonItem.put("duration", item.getDuration()/1000);
                                    // type is the enum's ordinal, so reordering the SportsRecord
                                    // type constants changes the numbers the page receives.
                                    jsonItem.put("type", item.getType().ordinal());
                                    jsonItem.put("step", item.getQuantity());
                                    jsonItem.put("calorie", item.getCalories());
                                    jsonItem.put("distance", item.getDistance());

                                    jsonArray.put(jsonItem);
                                }
                            }

                            jsonObj.put("sportsDataArray", jsonArray);       //运动数据列表
                            JSONObject jsonSleep = new JSONObject();
                            // The sleep summary is filled only when there is at least one segment.
                            // Otherwise sleepData is sent as an empty object with no
                            // sleepDetailArray key.
                            if(!(sleepData == null || sleepData.getSegments() == null || sleepData.getSegments().isEmpty())) {
                                // Summary points and durations use the same millisecond-to-second
                                // conversion, so a deep sleep duration of 3,600,000 ms becomes
                                // 3600.
                                jsonSleep.put("gotoSleepPoint", (int)(sleepData.getSleepTime()/1000));
                                jsonSleep.put("getUpPoint", (int)(sleepData.getWakeTime()/1000));
                                jsonSleep.put("lightSleepTime", (int)(sleepData.getLightSleepDuration()/1000));
                                jsonSleep.put("deepSleepTime", (int)(sleepData.getDeepSleepDuration()/1000));
                                jsonSleep.put("wakeUpTime", (int)(sleepData.getNightWakeDuration()/1000));

                                JSONArray jsonArraySleep = new JSONArray();
                                List<SleepSegment> sleepList = sleepData.getSegments();
                                for(SleepSegment item : sleepList) {
                                    JSONObject jsonItem = new JSONObject();
                                    if(item == null) continue;

                                    int itemTime = (int)(item.getTime()/1000);
                                    jsonItem.put("time", itemTime);
                                    // 1-入睡 2-浅睡 3-深睡 4-醒来 5-起床
                                    switch(item.getState()) {
                                        case BSSleepStateGotoSleep:
                                            jsonItem.put("state", 1);
                                            break;
                                        case BSSleepStateLightSleep:
                                            jsonItem.put("state", 2);
                                            break;
                                        case BSSleepStateDeepSleep:
                                            jsonItem.put("state", 3);
                                            break;
                                        case BSSleepStateWakeup:
                                            jsonItem.put("state", 4);
                                            break;
                                        case BSSleepStateGetUp:
                                            jsonItem.put("state", 5);
                                            break;
                                    }

                                    jsonArraySleep.put(jsonItem);
                                }

                                jsonSleep.put("sleepDetailArray", jsonArraySleep);
                            }

                            jsonObj.put("sleepData", jsonSleep);       //睡眠数据
                            break;
                        case CMD_STATUS_FUNCTION_UNSUPPORTED:
                            jsonObj.put("result", 1);
                            break;
                        default:
                            jsonObj.put("result", 2);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                evaluateCallback(jsonObj.toString(), callBackId, null);
            }
        });
    }

    @JavascriptInterface
    public void clearSportsAndSleepData(String callBackId) {
        LogTool.LogE_DEBUG(logTag, "clearSportsAndSleepData--->");
        if (TextUtils.isEmpty(callBackId)) return;

        // Clears the stored sport and sleep records on the band. The reply uses the common 0, 1 or
        // 2 mapping.
        sdkManager.clearSportsAndSleepData(new ClearDataListener() {
            @Override
            public void onClearData(CommandStatus commandStatus) {
                JSONObject jsonObj = new JSONObject();
                try {
                    switch(commandStatus) {
                        case CMD_STATUS_CMD_EXECUTE_SUCCEED:
                            jsonObj.put("result", 0);           //0-成功 1-不支持 2-失败
                            break;
                        case CMD_STATUS_FUNCTION_UNSUPPORTED:
                            jsonObj.put("result", 1);
                            break;
                        default:
                            jsonObj.put("result", 2);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                evaluateCallback(jsonObj.toString(), callBackId, null);
            }
        });
    }

    @JavascriptInterface
    public void getHealthData(String callBackId) {
        LogTool.LogE_DEBUG(logTag, "getHealthData--->");
        if (TextUtils.isEmpty(callBackId)) return;

        sdkManager.getHealthData(new HealthDataListener() {
            @Override
            public void onGetHealthData(CommandStatus commandStatus, HealthDataSplitter listHealth) {
                JSONObject jsonObj = new JSONObject();
                try {
                    switch(commandStatus) {
                        case CMD_STATUS_CMD_EXECUTE_SUCCEED:
                            // A success status with no data is reported as failure (2), and no
                            // arrays are added.
                            if(listHealth == null) {
                                jsonObj.put("result", 2);               //0-成功 1-不支持 2-失败
                                break;
                            }

                            jsonObj.put("result", 0);               //0-成功 1-不支持 2-失败
                            JSONArray heartRateArray = new JSONArray();
                            JSONArray bloodPressureArray = new JSONArray();
                            JSONArray bloodOxygenArray = new JSONArray();
                            List<HeartRateData> listHr = listHealth.getHeartRateDatas();
                            List<BloodPressureRecord> listBp = listHealth.getBloodPressureDatas();
                            List<BloodOxygenRecord> listBo = listHealth.getBloodOxygenDatas();

                            // Each of the three lists may be null on its own, and a null list
                            // leaves its array empty. On a successful reply with data, all three
                            // arrays are always present.
                            if(listHr != null) {
                                for(HeartRateData item : listHr) {
                                    JSONObject jsonItem = new JSONObject();
                                    if(item == null) continue;

                                    int itemTime = (int)(item.getTime()/1000);
                                    jsonItem.put("time", itemTime);
                                    jsonItem.put("heartRate", item.getHeartRate());

                                    heartRateArray.put(jsonItem);
                                }
                            }

                            if(listBp != null) {
                                for(BloodPressureRecord item : listBp) {
                                    JSONObject jsonItem = new JSONObject();
                                    if(item == null) continue;

                                    // Blood pressure and blood oxygen records expose getTimestamp
                                    // rather than getTime, but they are converted to seconds in
                                    // the same way.
                                    int itemTime = (int)(item.getTimestamp()/1000);
                                    jsonItem.put("time", itemTime);
                                    jsonItem.put("systolicPressure", item.getSystolicPressure());
                                    jsonItem.put("diastolicPressure", item.getDiastolicPressure());

                                    bloodPressureArray.put(jsonItem);
                                }
                            }

                            if(listBo != null) {
                                for(BloodOxygenRecord item : listBo) {
                                    JSONObject jsonItem = new JSONObject();
                                    if(item == null) continue;

                                    int itemTime = (int)(item.getTimestamp()/1000);
                                    jsonItem.put("time", itemTime);
                                    jsonItem.put("bloodOxygen", item.getBloodOxygen());

                                    bloodOxygenArray.put(jsonItem);
                                }
                            }

                            jsonObj.put("heartRateArray", heartRateArray);       //心率列表
                            jsonObj.put("bloodPressureArray", bloodPressureArray);       //血压列表
                            jsonObj.put("bloodOxygenArray", bloodOxygenArray);       //血氧列表
                            break;
                        case CMD_STATUS_FUNCTION_UNSUPPORTED:
                            jsonObj.put("result", 1);
                            break;
                        default:
                            jsonObj.put("result", 2);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                evaluateCallback(jsonObj.toString(), callBackId, null);
            }
        });
    }

    @JavascriptInterface
    public void clearHealthData(String callBackId) {
        LogTool.LogE_DEBUG(logTag, "clearHealthData--->");
        if (TextUtils.isEmpty(callBackId)) return;

        // Same ClearDataListener type and reply mapping as clearSportsAndSleepData; only the SDK
        // call differs.
        sdkManager.clearHealthData(new ClearDataListener() {
            @Override
            public void onClearData(CommandStatus commandStatus) {
                JSONObject jsonObj = new JSONObject();
                try {
                    switch(commandStatus) {
                        case CMD_STATUS_CMD_EXECUTE_SUCCEED:
                            jsonObj.put("result", 0);           //0-成功 1-不支持 2-失败
                            break;
                        case CMD_STATUS_FUNCTION_UNSUPPORTED:
                            jsonObj.put("result", 1);
                            break;
                        default:
                            jsonObj.put("result", 2);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                evaluateCallback(jsonObj.toString(), callBackId, null);
            }
        });
    }

    @JavascriptInterface
    public void checkBandFirmwareVersion(String callBackId) {     //检查固件
        LogTool.LogE_DEBUG(logTag, "checkBandFirmwareVersion--->");
        if (TextUtils.isEmpty(callBackId)) return;

        // Two callbacks can answer, and both reply to the same callback id. onCheckFirmwareError
        // covers errors and the already-current case, and onCheckFirmwareVersion carries a version
        // comparison.
        sdkManager.checkFirmwareVersion( new FirmwareCheckListener() {
            @Override
            public void onCheckFirmwareError(FirmwareCheckError firmwareCheckError, String e) {
                LogTool.LogE_DEBUG(logTag, "onCheckFirmwareError--->"+firmwareCheckError.name()+" "+e);
                JSONObject jsonObj = new JSONObject();
                try {
                    // Error replies use codes in the 500 range instead of the 0/1/2 scheme.
                    // ERR_CHECK_DFU_FIRMWARE_IS_NEW is instead reported as success with
                    // isNeedUpdate 0.
                    switch(firmwareCheckError) {
                        case ERR_CHECK_DFU_UNSUPPORT_DEVICE:
                            jsonObj.put("result", 502);               //502-不支持设备 500-未知错误
                            break;
                        case ERR_CHECK_DFU_FIRMWARE_IS_NEW:
                            jsonObj.put("result", 0);
                            jsonObj.put("isNeedUpdate", 0);
                            jsonObj.put("versionProperty", 0);
                            // The current version is read from the device function table with the
                            // same getter pairing that getDeviceInfo uses for majorVersion and
                            // minorVersion, so both methods report matching numbers.
                            DevFuncUtil.DevFuncTable info = sdkManager.getDeviceInfo();
                            jsonObj.put("majorVersion", info.getMinorVersion());
                            jsonObj.put("minorVersion", info.getRevision());
                            break;
                        default:
                            jsonObj.put("result", 500);
                            break;
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                evaluateCallback(jsonObj.toString(), callBackId, null);
            }

            @Override
            public void onCheckFirmwareVersion(UpdateInfo updateInfo) {
                LogTool.LogE_DEBUG(logTag, "onCheckFirmwareVersion--->"+updateInfo);
                JSONObject jsonObj = new JSONObject();
                try {
                    if(updateInfo == null) {
                        jsonObj.put("result", 500);               //500-未知错误
                    } else {
                        jsonObj.put("result", 0);
                        jsonObj.put("isNeedUpdate", updateInfo.isNeedUpdate()?1:0);
                        // versionProperty is 1 only when getVersionFlag() equals 1001, and 0 for
                        // any other flag.
                        jsonObj.put("versionProperty", updateInfo.getVersionFlag() == 1001?1:0);
                        // majorVersion and minorVersion carry the band's old version, and the
                        // latest keys carry the new one.
                        jsonObj.put("majorVersion", updateInfo.getOldMajorVersion());
                        jsonObj.put("minorVersion", updateInfo.getOldMinorVersion());
                        jsonObj.put("latestMajorVersion", updateInfo.getNewMajorVersion());
                        jsonObj.put("latestMinorVersion", updateInfo.getNewMinorVersion());
                    }


                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                evaluateCallback(jsonObj.toString(), callBackId, null);
            }
        });
    }

    /**
     * DFU phase from the latest onDfuStatusChanged; progress and error replies repeat it as
     * status. It is reset at the start of each update, so a new run does not inherit the previous
     * run's phase.
     */
    private int dfuStatus = DFU_STATUS_PREPARING;
    @JavascriptInterface
    public void beginBandFirmwareUpdate(String callBackId) {    //启动DFU
        LogTool.LogE_DEBUG(logTag, "beginBandFirmwareUpdate--->");
        if (TextUtils.isEmpty(callBackId)) return;

        dfuStatus = DFU_STATUS_PREPARING;
        // Progress, errors and phase changes all go to the one callback id, each as a JSON with
        // result, status and percentage.
        sdkManager.updateFirmware( new DfuListener() {

            @Override
            public void onDfuSetupProgress(int percent) {
                LogTool.LogE_DEBUG(logTag, "onDfuSetupProgress--->"+percent);
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("result", 0);
                    // Progress replies carry the phase stored by the latest status change, so
                    // after DFU_STATUS_SETUP_START a 40 percent event sends status 2 and
                    // percentage 40.
                    jsonObj.put("status", dfuStatus);
                    jsonObj.put("percentage", percent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                evaluateCallback(jsonObj.toString(), callBackId, null);
            }

            @Override
            public void onDfuOccurError(DfuError dfuError, String e) {
                LogTool.LogE_DEBUG(logTag, "onDfuOccurError--->"+dfuError.name()+" "+e);
                JSONObject jsonObj = new JSONObject();
                try {
                    // An error reports result 500 with percentage 0 and the stored phase, which
                    // shows the phase the update had reached.
                    jsonObj.put("result", 500);
                    jsonObj.put("status", dfuStatus);
                    jsonObj.put("percentage", 0);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                evaluateCallback(jsonObj.toString(), callBackId, null);
            }

            @Override
            public void onDfuStatusChanged(DfuStatus dfuStatus) {
                // The parameter shadows the field, so the field is written through
                // TLBandJavaScriptInterface.this. A status outside the three cases keeps the
                // previous phase and reports percentage 0.
                LogTool.LogE_DEBUG(logTag, "onCheckFirmwareVersion--->"+dfuStatus.name());
                int percent = 0;
                switch(dfuStatus) {
                    case DFU_STATUS_PREPARING:
                        TLBandJavaScriptInterface.this.dfuStatus = DFU_STATUS_PREPARING;
                        break;
                    case DFU_STATUS_SETUP_START:
                        TLBandJavaScriptInterface.this.dfuStatus = DFU_STATUS_SETUP_START;
                        break;
                    case DFU_STATUS_SETUP_FINISH:
                        TLBandJavaScriptInterface.this.dfuStatus = DFU_STATUS_SETUP_FINISH;
                        // Only the finish phase reports 100. Other phase changes report 0, and the
                        // actual progress comes from onDfuSetupProgress.
                        percent = 100;
                        break;
                }

                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("result", 0);
                    jsonObj.put("status", TLBandJavaScriptInterface.this.dfuStatus);
                    jsonObj.put("percentage", percent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                evaluateCallback(jsonObj.toString(), callBackId, null);
            }

            @Override
            public Class<? extends Activity> getRootActivityClass() {
                LogTool.LogE_DEBUG(logTag, "getRootActivityClass--->");
                // Tells the SDK which activity class to treat as the root during the update; here
                // it is always TLBandWebActivity.
                return TLBandWebActivity.class;
            }
        });
    }
}
