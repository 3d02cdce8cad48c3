/*
 * Splash screen that logs the user in and then routes to the guide page, the gesture lock or the
 * home screen. setUpViews starts a 10-second fallback timer, initialises push, copies any
 * deep-link query values into the shared application object and reloads saved constants. An empty
 * saved token triggers a device-based browse login; otherwise a token login runs, and on success a
 * free-info query follows. Each success path, the known error codes and the fallback timer call
 * startSkipCountdown. That method shows the cached advertisement if there is one and then calls
 * navigateNext. navigateNext cancels both timers before routing.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPluginPlatformInterface;
import cn.jpush.android.api.JPushInterface;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.base.HomeActivity;
import com.evvinia.tonglianqianbao.activity.gesturelock.InputGesturePwdActivity;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.dratania.ofa.utils.DeviceInfo;
import com.evvinia.tonglianqianbao.util.NetworkUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dratania.ofa.utils.Logger;
import com.dratania.ofa.utils.CacheUtils;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * Describe: 启动页
 */
public class StartPageActivity extends BaseActivity implements View.OnClickListener, ApiCallback {

    private static final String TAG = StartPageActivity.class.getSimpleName();

    /**
     * 广告页面图标
     */
    private ImageView adImageView;
    /**
     * 超时计时器
     */
    private CountDownTimer timeoutTimer = null;
    /**
     * 跳过倒计时
     */
    private CountDownTimer skipTimer = null;

    private TextView countdownText;
    /**
     * 广告页面展示时间 默认3秒
     */
    private int adDurationMs = 3 * 1000;

    /**
     * 极光推送插件
     */
    private JPluginPlatformInterface pluginInterface;

    /**
     * Shared application object holding the constants and user fields that the login requests read
     * and that the responses fill in.
     */
    private AipApplication app;

    @Override
    public void initContentView() {
        setContentView(R.layout.start_page);
        statusBarColorRes = R.color.white;
    }

    @Override
    public void setUpViews() {
        autoLoginCheck = false;
        com.umeng.analytics.MobclickAgent.enableEncrypt(true);
        CustomDialog.isShowing = false;

        app = ((AipApplication) getApplication());
        // When the launch intent only brings an existing task to the front, the activity closes
        // before any timer, push setup or login starts, so the splash flow does not run a second
        // time.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        countdownText = findViewById(R.id.tv_countdown);
        TextView tv_version_code = findViewById(R.id.tv_version_code);
        tv_version_code.setText("APP版本号：" + DeviceInfo.getVersionName(activity));
        // Fallback: if no login response has started the countdown within 10 seconds, this starts
        // it so the screen cannot stay stuck. The 10000 ms tick interval means onTick does nothing
        // useful.
        timeoutTimer = new CountDownTimer(10000, 10000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // The field is nulled so that navigateNext and onDestroy do not cancel a finished
                // timer again.
                timeoutTimer.cancel();
                timeoutTimer = null;
                startSkipCountdown();
            }
        };
        timeoutTimer.start();

        Logger.debug(TAG, "启动极光推送");

        JPushInterface.setDebugMode(false);    // 设置开启日志,发布时请关闭日志
        JPushInterface.init(this);     // 初始化 JPush
        pluginInterface = new JPluginPlatformInterface(getApplicationContext());

        // Deep-link query parameters memberId, businessId and memberUuid are stored as app.userId,
        // app.userName and app.token before the saved constants are loaded.
        if (getIntent() != null && getIntent().getData() != null) {
            Uri uri = getIntent().getData();
            app.userId = uri.getQueryParameter("memberId");
            app.userName = uri.getQueryParameter("businessId");
            app.token = uri.getQueryParameter("memberUuid");
            Logger.debug(TAG, "获取web跳转数据--->" + getIntent().getDataString());
        }

        app.constants.loadFrom(app);
        // Example: with no saved token the device logs in in browse mode; with one, the saved
        // phone number, user id and token are sent to log in again.
        if (ObjectUtils.isEmpty(app.constants.token)) {
            requestBrowseLogin(); // 浏览模式登录
        } else {
            login(app.constants.phoneNumber, app.constants.userId, app.constants.token);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the countdown text registers this listener, and only when an advertisement URL is
        // cached, so a tap skips the rest of the countdown.
        navigateNext();
    }

    /**
     * 显示广告（如有）并倒计时进入下一个页面
     */
    private void startSkipCountdown() {
        // The cached URL decides the mode: an advertisement and a tappable skip label for a
        // non-empty value, or a plain 2-second wait otherwise.
        String imageUrl = CacheUtils.getString("startPageImageUrl").trim();
        if (!ObjectUtils.isEmpty(imageUrl)) {
            adImageView = findViewById(R.id.iv_advertisement);
            // 设置跳过点击事件
            countdownText.setOnClickListener(this);
            // 显示图片加载器
            ImageLoader
                    .getInstance()
                    .displayImage(imageUrl,
                            adImageView,
                            new DisplayImageOptions.Builder()
                                    .cacheInMemory(true)
                                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
                                    .build(), new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    // The skip label appears only after the image has loaded. A
                                    // failed or cancelled load leaves it hidden, but the timer
                                    // below still runs and navigates.
                                    adDurationMs = 3 * 1000;
                                    countdownText.setText("跳过  " + (adDurationMs / 1000) + "秒");
                                    countdownText.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                }
                            });
        } else {
            adDurationMs = 2 * 1000;
        }

        // Ticks once per second. The label uses integer seconds, so for example 2400 ms remaining
        // shows "2秒".
        skipTimer = new CountDownTimer(adDurationMs, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                countdownText.setText("跳过  " + (millisUntilFinished / 1000) + "秒");
            }

            @Override
            public void onFinish() {
                countdownText.setVisibility(View.GONE);
                // Nulling the field lets navigateNext skip its own cancel for this timer.
                skipTimer.cancel();
                skipTimer = null;
                navigateNext();
            }
        };
        skipTimer.start();
    }

    /**
     * Describe :下一步操作
     */
    private void navigateNext() {
        // Both timers are cancelled first, so a skip tap cannot be followed by the countdown
        // firing navigateNext again, and the fallback cannot start a second countdown.
        if (skipTimer != null) {
            skipTimer.cancel();
            skipTimer = null;
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        // Until the guide-page flag is set in the cache, every launch goes to the guide page
        // instead of home.
        boolean isGuidePageView = CacheUtils.get("isGuidePageView", false);
        if (isGuidePageView) {
            if (ObjectUtils.isEmpty(app.constants.token)) {
                // 如果没有token则自动进入浏览模式
                HomeActivity.start(activity, 0);
                finish();
            } else {
                navigateToLockOrHome(); // 跳到手势锁或主界面
            }
        } else {
            GuidePageActivity.start(activity);
            finish();
        }
    }

    /**
     * Describe :跳到输入手势界面
     */
    private void navigateToLockOrHome() {
        // The gesture screen receives this class's simple name as its source.
        if (isGestureLockEnabled()) {
            InputGesturePwdActivity.start(this, StartPageActivity.class.getSimpleName());
        } else {
            HomeActivity.start(activity, 0);
        }
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The push plugin's lifecycle follows this activity's start and stop.
        pluginInterface.onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        pluginInterface.onStop(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10001 is passed on to the push plugin; other results are ignored.
        switch (requestCode) {
            //推送相关
            case 10001:
                pluginInterface.onActivityResult(this, requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //设置JPush计算设备激活的活跃度
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //设置JPush计算设备激活的活跃度
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Pending timers are cancelled so neither can start navigation after the activity is
        // destroyed.
        if (skipTimer != null) {
            skipTimer.cancel();
            skipTimer = null;
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Describe :判断手势是否开启
     */
    private boolean isGestureLockEnabled() {
        // Returns true only when four checks all pass: a stored gesture string keyed by
        // "gesturePwd" plus the cached username exists, it contains that username, its JSON
        // "phone" equals the username with "enable" true, and the cached "gestures" flag is true.
        // A JSON parse error leaves the result false.
        boolean isEnabled = false;
        String input = CommonUtils.getPrefString(getApplicationContext(),
                "gesturePwd" + CacheUtils.get("username", ""));
        if (!ObjectUtils.isEmpty(input) && input.contains(CacheUtils.get("username", ""))) {
            try {
                JsonObject jObj = new JsonObject(input);
                if (CacheUtils.get("username", "").equals(jObj.getString("phone"))
                        && jObj.getBoolean("enable")) {
                    isEnabled = CacheUtils.getBoolean("gestures");
                }
            } catch (Exception e) {
            }
        }
        return isEnabled;
    }

    /**
     * 使用已保存的登录信息登录
     *
     * @param loginName
     * @param userId
     * @param token
     */
    private void login(String loginName, String userId, String token) {
        // setUpViews only calls this with a non-empty token, so this branch clears stale login
        // data and goes straight to the countdown.
        if (ObjectUtils.isEmpty(token)) {
            app.constants.clearLoginInfo();
            startSkipCountdown();
        } else {
            JsonObject in = new JsonObject();
            in.put("userId", userId);
            in.put("loginName", loginName);
            in.putString("ip", NetworkUtil.getIpAddress(this));
            in.put("sessionFlag", "0");
            in.put("terminalType", "00");//安卓手机
            in.put("loginAccountType", "1");
            in.put("osType", "1");
            in.put("osVersion", DeviceInfo.getOsVersion());
            in.put("brand", Build.BRAND);
            in.put("phoneModel", Build.MODEL);
            in.put("imei", DeviceInfo.getDeviceId(activity));
            in.put("imsi", DeviceInfo.getImsi(activity));
            in.put("mac", DeviceInfo.getMacAddress(activity));
            in.put("isRoot", "" + DeviceInfo.getRootStatus());
            // The response comes back through onSuccess or onFailure under the action name
            // "doGetLoginInfo".
            WalletApi.invokeR1008_1004_09(this, in,
                    new ActionResponseHandler(this, "doGetLoginInfo"));
        }
    }

    /**
     * 浏览模式登录
     */
    private void requestBrowseLogin() {
        JsonObject jo = new JsonObject();
        // Browse mode identifies the device by its ANDROID_ID instead of a user account.
        String androidID = Settings.Secure.getString(self().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        jo.put("deviceId", androidID);
        jo.put("loginAccountType", "1");
        jo.put("osType", "1");
        jo.put("osVersion", DeviceInfo.getOsVersion());
        jo.put("brand", Build.BRAND);
        jo.put("phoneModel", Build.MODEL);
        jo.put("imei", DeviceInfo.getDeviceId(activity));
        jo.put("imsi", DeviceInfo.getImsi(activity));
        jo.put("mac", DeviceInfo.getMacAddress(activity));
        jo.put("isRoot", "" + DeviceInfo.getRootStatus());
        jo.put("terminalType", "00");//安卓手机
        jo.putString("loginIp", NetworkUtil.getIpAddress(this));
        WalletApi.invokeR1008_1001_06(this, jo, new ActionResponseHandler(this,
                "browseLogin"));
    }

    @Override
    public void onRequestStart() {
    }

    @Override
    public void onRequestFinish() {
    }

    @Override
    public void onSuccess(JsonObject jo, String actionName) {
        if ("doGetLoginInfo".equals(actionName)) {
            // Old login data is cleared before the new response is parsed. The follow-up free-info
            // query uses the user id and flag just parsed, and the countdown waits for that second
            // response.
            app.constants.clearLoginInfo();
            app.constants.parseLoginInfo(true, jo);
            JsonObject in = new JsonObject();
            in.putString("YHBH", app.constants.userId);
            in.putString("SFSC", app.constants.freeFlag);
            WalletApi.invokeR1006_0001_28(this, in, new ActionResponseHandler(
                    this, "doQueryFree"));

        } else if ("doQueryFree".equals(actionName)) {
            app.constants.parseFreeInfo(true, jo);
            startSkipCountdown();
        } else if ("browseLogin".equals(actionName)) {// 浏览登录返回
            // The returned id is stored as both the browse id and the user id. The token stays
            // empty, so navigateNext later opens home in browse mode.
            app.constants.browseUserId = jo.getString("userId");
            app.constants.userId = jo.getString("userId");
            startSkipCountdown();
        }
    }

    @Override
    public void onFailure(JsonObject jo, String actionName) {
        // Error codes 90, 99, 10006 and 10013 discard the saved login and continue. A failed
        // browse login also continues. Other failures of the token login or free-info query start
        // nothing here and are left to the 10-second fallback timer.
        if ("90".equals(jo.getString("errorCode"))
                || "99".equals(jo.getString("errorCode"))
                || "10006".equals(jo.getString("errorCode"))
                || "10013".equals(jo.getString("errorCode"))) {
            app.constants.clearLoginInfo();
            startSkipCountdown();
        } else if ("browseLogin".equals(actionName)) {
            startSkipCountdown();
        }
    }

    @Override
    public void onResponse(String responseString) {
    }
}
