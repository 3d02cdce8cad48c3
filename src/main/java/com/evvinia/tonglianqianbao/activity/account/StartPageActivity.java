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
import com.evvinia.tonglianqianbao.util.DeviceInfo;
import com.evvinia.tonglianqianbao.util.NetworkUtils;
import com.dratania.ofa.imageloader.core.assist.FailReason;
import com.dratania.ofa.imageloader.core.assist.ImageScaleType;
import com.dratania.ofa.imageloader.core.c_2;
import com.dratania.ofa.imageloader.core.d_2;
import com.dratania.ofa.utils.c;
import com.dratania.ofa.utils.e;
import com.dratania.ofa.utils.g;
import com.dratania.ofa.utils.json.h;

/**
 * Describe: 启动页
 */
public class StartPageActivity extends BaseActivity implements View.OnClickListener, ApiCallback {

    private static final String TAG10 = StartPageActivity.class.getSimpleName();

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

    private AipApplication app;

    @Override
    public void l() {
        setContentView(R.layout.start_page);
        statusBarColorRes = R.color.white;
    }

    @Override
    public void m() {
        autoLoginCheck = false;
        com.umeng.analytics.a_2.a(true);
        CustomDialog.isShowing = false;

        app = ((AipApplication) getApplication());
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        countdownText = (TextView) findViewById(R.id.tv_countdown);
        TextView tv_version_code = (TextView) findViewById(R.id.tv_version_code);
        tv_version_code.setText("APP版本号：" + com.dratania.ofa.utils.d.v(activity));
        timeoutTimer = new CountDownTimer(10000, 10000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                timeoutTimer.cancel();
                timeoutTimer = null;
                startSkipCountdown();
            }
        };
        timeoutTimer.start();

        c.c(TAG10, "启动极光推送");

        JPushInterface.setDebugMode(false);    // 设置开启日志,发布时请关闭日志
        JPushInterface.init(this);     // 初始化 JPush
        pluginInterface = new JPluginPlatformInterface(getApplicationContext());

        if (getIntent() != null && getIntent().getData() != null) {
            Uri uri = getIntent().getData();
            app.userId = uri.getQueryParameter("memberId");
            app.userName = uri.getQueryParameter("businessId");
            app.token = uri.getQueryParameter("memberUuid");
            c.c(TAG10, "获取web跳转数据--->" + getIntent().getDataString());
        }

        app.constants.loadFrom(app);
        if (g.a((Object) app.constants.token)) {
            requestBrowseLogin(); // 浏览模式登录
        } else {
            login(app.constants.loginName, app.constants.userId, app.constants.token);
        }
    }

    @Override
    public void onClick(View v) {
        navigateNext();
    }

    /**
     * 显示广告（如有）并倒计时进入下一个页面
     */
    private void startSkipCountdown() {
        String imageUrl = e.a("startPageImageUrl").trim();
        if (!g.a((Object) imageUrl)) {
            adImageView = (ImageView) findViewById(R.id.iv_advertisement);
            // 设置跳过点击事件
            countdownText.setOnClickListener(this);
            // 显示图片加载器
            d_2
                    .a()
                    .a(imageUrl,
                            adImageView,
                            new c_2.a_2()
                                    .c(true)
                                    .a(ImageScaleType.EXACTLY_STRETCHED).a(Bitmap.Config.RGB_565)
                                    .d(), new com.dratania.ofa.imageloader.core.assist.d() {

                                @Override
                                public void a(String imageUri, View view) {
                                }

                                @Override
                                public void a(String imageUri, View view, Bitmap loadedImage) {
                                    adDurationMs = 3 * 1000;
                                    countdownText.setText("跳过  " + (adDurationMs / 1000) + "秒");
                                    countdownText.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void a(String imageUri, View view, FailReason failReason) {
                                }

                                @Override
                                public void b(String imageUri, View view) {
                                }
                            });
        } else {
            adDurationMs = 2 * 1000;
        }

        skipTimer = new CountDownTimer(adDurationMs, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                countdownText.setText("跳过  " + (millisUntilFinished / 1000) + "秒");
            }

            @Override
            public void onFinish() {
                countdownText.setVisibility(View.GONE);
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
        if (skipTimer != null) {
            skipTimer.cancel();
            skipTimer = null;
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        boolean isGuidePageView = e.b("isGuidePageView", false);
        if (isGuidePageView) {
            if (g.a((Object) app.constants.token)) {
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
        boolean isEnabled = false;
        String input = CommonUtils.readString(getApplicationContext(),
                "gesturePwd" + e.b("username", ""));
        if (!g.a((Object) input) && input.contains(e.b("username", ""))) {
            try {
                h jObj = new h(input);
                if (e.b("username", "").equals(jObj.s("phone"))
                        && jObj.m("enable")) {
                    isEnabled = e.e("gestures");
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
        if (g.a((Object) token)) {
            app.constants.clearLoginInfo();
            startSkipCountdown();
        } else {
            h in = new h();
            in.c("userId", userId);
            in.c("loginName", loginName);
            in.c("ip", NetworkUtils.getIpAddress(this));
            in.c("sessionFlag", "0");
            in.c("terminalType", "00");//安卓手机
            in.c("loginAccountType", "1");
            in.c("osType", "1");
            in.c("osVersion", com.dratania.ofa.utils.d.e());
            in.c("brand", Build.BRAND);
            in.c("phoneModel", Build.MODEL);
            in.c("imei", com.dratania.ofa.utils.d.c(activity));
            in.c("imsi", DeviceInfo.getImsi(activity));
            in.c("mac", com.dratania.ofa.utils.d.d(activity));
            in.c("isRoot", "" + DeviceInfo.getRootStatus());
            WalletApi.invokeR1008_1004_09(this, in,
                    new ActionResponseHandler(this, "doGetLoginInfo"));
        }
    }

    /**
     * 浏览模式登录
     */
    private void requestBrowseLogin() {
        h jo = new h();
        String androidID = Settings.Secure.getString(self().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        jo.c("deviceId", androidID);
        jo.c("loginAccountType", "1");
        jo.c("osType", "1");
        jo.c("osVersion", com.dratania.ofa.utils.d.e());
        jo.c("brand", Build.BRAND);
        jo.c("phoneModel", Build.MODEL);
        jo.c("imei", com.dratania.ofa.utils.d.c(activity));
        jo.c("imsi", DeviceInfo.getImsi(activity));
        jo.c("mac", com.dratania.ofa.utils.d.d(activity));
        jo.c("isRoot", "" + DeviceInfo.getRootStatus());
        jo.c("terminalType", "00");//安卓手机
        jo.c("loginIp", NetworkUtils.getIpAddress(this));
        WalletApi.invokeR1008_1001_06(this, jo, new ActionResponseHandler(this,
                "browseLogin"));
    }

    @Override
    public void onStart2() {
    }

    @Override
    public void onFinish2() {
    }

    @Override
    public void onSuccess(h jo, String actionName) {
        if ("doGetLoginInfo".equals(actionName)) {
            app.constants.clearLoginInfo();
            app.constants.parseLoginInfo(true, jo);
            h in = new h();
            in.c("YHBH", app.constants.userId);
            in.c("SFSC", app.constants.freeFlag);
            WalletApi.invokeR1006_0001_28(this, in, new ActionResponseHandler(
                    this, "doQueryFree"));

        } else if ("doQueryFree".equals(actionName)) {
            app.constants.parseFreeInfo(true, jo);
            startSkipCountdown();
        } else if ("browseLogin".equals(actionName)) {// 浏览登录返回
            app.constants.browseUserId = jo.s("userId");
            app.constants.userId = jo.s("userId");
            startSkipCountdown();
        }
    }

    @Override
    public void onFailure(h jo, String actionName) {
        if ("90".equals(jo.s("errorCode"))
                || "99".equals(jo.s("errorCode"))
                || "10006".equals(jo.s("errorCode"))
                || "10013".equals(jo.s("errorCode"))) {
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
