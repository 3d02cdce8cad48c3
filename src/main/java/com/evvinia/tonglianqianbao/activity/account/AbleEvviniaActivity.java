/*
 * About screen that shows the installed version name and opens the agreement page. It also asks
 * the server whether a newer client exists. When one exists, a version dialog is shown whose
 * buttons either open the download URL or, for a forced update, log the user out and restart at
 * LoginActivity in a fresh task. The "c1013" error code and a no-update reply both show the same
 * up-to-date message.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AgreementH5Activity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.bean.AppUpdateInfo;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.evvinia.tonglianqianbao.util.VersionNameUtil;
import com.dratania.ofa.utils.DeviceInfo;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 关于
 */
public class AbleEvviniaActivity extends BaseActivity implements View.OnClickListener, ApiCallback {

    // 当前版本号
    private TextView versionText;
    // 版本信息
    private RelativeLayout versionInfoLayout;
    // 检测版本更新
    private RelativeLayout checkVersionLayout;

    /**
     * Held for the update dialog's listener, which clears the login info in app.constants on a
     * forced update.
     */
    private AipApplication app;

    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_able_evvinia, 3);
    }

    @Override
    public void setUpViews() {
        getTitlebarView().setTitle("关于");
        versionText = findViewById(R.id.tv_version_code);
        versionInfoLayout = findViewById(R.id.rl_version_info);
        checkVersionLayout = findViewById(R.id.rl_check_version);
        app = (AipApplication) getApplication();

        versionInfoLayout.setOnClickListener(this);
        checkVersionLayout.setOnClickListener(this);

        // This is the same version name that checkVersion sends as "version", so the displayed
        // value matches what the server compares.
        versionText.setText("版本号：" + VersionNameUtil.getVersionName(activity));
    }

    /**
     * 客户端版本升级
     */
    private void checkVersion() {
        JsonObject jo = new JsonObject();
        jo.put("version", VersionNameUtil.getVersionName(activity));
        jo.put("platform", "Android");
        jo.put("fullmobiletype", Build.MODEL);
        jo.put("os", DeviceInfo.getOsVersion());
        // 客户端版本升级分辨率字段
        int[] wh = DeviceInfo.getScreenSize(activity);
        // The resolution is added only when exactly two values come back, joined as first*second.
        // For example, {1080, 1920} is sent as "1080*1920"; any other result omits the field.
        if (wh != null && wh.length == 2) {
            jo.put("resolution", wh[0] + "*" + wh[1]);
        }
        // The reply comes back to onSuccess or onFailure tagged with the action "doGetAppVersion".
        WalletApi.verifyVersion(activity, jo, new ActionResponseHandler(this, "doGetAppVersion"));
    }

    @Override
    public void onRequestStart() {
        showLoadingDialog();
    }

    @Override
    public void onRequestFinish() {
        dismissLoadingDialog();
    }

    @Override
    public void onSuccess(JsonObject response, String action) {
        AppUpdateInfo appInfo = new AppUpdateInfo(response);
        // When an update exists, the left button reads "退出" for a forced update (getUpdateFlag
        // true) and "取消" otherwise. Both buttons are handled by buildUpdateListener.
        if (appInfo.isHasUpdate()) {

            CustomDialog.DoubleButtonListener listener = buildUpdateListener(appInfo);

            CustomDialog dialog = new CustomDialog(activity);
            dialog.showVersionDialog("版本更新 ", "V " + appInfo.getVersion(), appInfo.getDescription(), appInfo.getUpdateFlag() ? "退出" : "取消", "立即更新", listener);
        } else {
            CustomDialog.showMessage(activity, "已经是最新版本");
        }
    }

    @Override
    public void onFailure(JsonObject response, String action) {
        // 已经是最新版本
        if ("c1013".equals(response.optString("errorCode"))) {
            CustomDialog.showMessage(activity, "已经是最新版本");
        } else {
            CustomDialog.showMessage(activity, response.optString("message"));
        }
    }

    @Override
    public void onResponse(String action) {
        showShortToast(R.string.cancel);
    }

    @Override
    public void onClick(View view) {
        // Only the two rows registered in setUpViews reach here; any other id falls through with
        // no action.
        switch (view.getId()) {
            case R.id.rl_version_info:
                AgreementH5Activity.startAgreement(activity, AgreementH5Activity.TLQB_AGREEMENT);
                break;

            case R.id.rl_check_version:
                checkVersion();
                break;
        }
    }

    /**
     * Both buttons share the forced-update rule. When getUpdateFlag is true, the stored login info
     * and the saved "password" preference are cleared, and LoginActivity is started with NEW_TASK
     * plus CLEAR_TASK, removing every existing screen. When the flag is false, only the right
     * button does anything.
     */
    private CustomDialog.DoubleButtonListener buildUpdateListener(final AppUpdateInfo updateInfo) {
        return new CustomDialog.DoubleButtonListener() {

            @Override
            public void onRightBtnListener() {
                // A URL without the substring "http" is refused with a toast, and the
                // forced-update logout is then skipped as well.
                if (!updateInfo.getUrl().contains("http")) {
                    showLongToast("下载地址异常，不能正常下载");
                } else {
                    Uri uri = Uri.parse(updateInfo.getUrl());
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                    // The browser intent is started first, then the logout runs, so a forced
                    // update both opens the download and drops the current session.
                    if (updateInfo.getUpdateFlag()) {//强制更新
                        app.constants.clearLoginInfo();
                        CommonUtils.setPrefString(activity, "password", "");
                        Intent intent = new Intent();
                        intent.setClass(activity, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onLeftBtnListener() {
                // On an optional update the left button is "取消" and does nothing; on a forced
                // update it is "退出" and logs out exactly like the right button.
                if (updateInfo.getUpdateFlag()) {//强制更新
                    app.constants.clearLoginInfo();
                    CommonUtils.setPrefString(activity, "password", "");
                    Intent intent = new Intent();
                    intent.setClass(activity, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        };
    }
}
