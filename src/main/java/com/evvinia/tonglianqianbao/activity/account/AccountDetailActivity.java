/*
 * Profile screen showing the phone number (raw and masked), nickname, email and portrait, all
 * taken from app.constants. Each row opens a related screen or web page. Every onResume redraws
 * the cached values, and while the static needRefresh flag is set it also requests login info,
 * which shows or hides the recommender row and updates the portrait URL. Changing the phone number
 * first queries the modify count and only continues to PayPasswordActivity once that query
 * succeeds.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.more.SetNicknameActivity;
import com.evvinia.tonglianqianbao.activity.more.SetUserPortraitActivity;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.merchant.MerchantWebActivity;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.PhoneUtil;
import com.evvinia.tonglianqianbao.util.image.BorderBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 个人资料信息
 */
public class AccountDetailActivity extends BaseActivity implements View.OnClickListener, ApiCallback {

    //昵称
    private RelativeLayout nicknameLayout = null;
    private TextView nicknameText = null;
    private TextView accountNumberText = null;
    // 昵称编辑使用传参
    private String userName = null;
    // 电子邮件
    private RelativeLayout emailLayout;
    private TextView emailText;
    // 收货地址
    private RelativeLayout addressLayout;
    // 我的推荐人
    private RelativeLayout recommenderLayout;
    private RelativeLayout headPortraitLayout;
    private TextView recommendPhoneText;
    private ImageView recommenderImage;
    private ImageView headPortraitImage;
    // 二维码名片
    private RelativeLayout qrCodeLayout;
    // 返回更新，用于发送请求在onResume中执行
    public static boolean needRefresh = true;

    /**
     * Row for changing the phone number; its click starts checkModifyPhoneCount instead of opening
     * a screen directly.
     */
    private RelativeLayout cloudSettingLayout;

    private AipApplication app;

    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_account_detail, 3);
    }

    @Override
    public void setUpViews() {
        getTitlebarView().setTitle(R.string.person_data_title);

        app = (AipApplication) getApplication();
        //昵称
        nicknameLayout = findViewById(R.id.rl_nickname);
        nicknameLayout.setOnClickListener(this);
        nicknameText = findViewById(R.id.tv_nickname_edit);
        accountNumberText = findViewById(R.id.tv_real_account_number);
        // This field gets the full number, while tv_phone_num below gets the masked form from
        // PhoneUtil.maskPhone.
        accountNumberText.setText(app.constants.phoneNumber);
        //邮箱
        emailLayout = findViewById(R.id.rl_account_email);
        emailLayout.setOnClickListener(this);
        //收货地址
        addressLayout = findViewById(R.id.rl_account_address);
        addressLayout.setOnClickListener(this);
        //我的推荐人
        recommenderLayout = findViewById(R.id.rl_my_recommender);
        recommendPhoneText = findViewById(R.id.tv_recommend_phone);
        recommenderImage = findViewById(R.id.iv_my_remmender);
        emailText = findViewById(R.id.tv_email);
        //头像
        headPortraitLayout = findViewById(R.id.rl_head_portrait);
        headPortraitLayout.setOnClickListener(this);
        headPortraitImage = findViewById(R.id.img_head_portrait);
        // Setting the flag here makes the first onResume after creation always request login info.
        needRefresh = true;
        //二维码名片
        qrCodeLayout = findViewById(R.id.rl_two_dimension_code);
        qrCodeLayout.setOnClickListener(this);
        //云配置
        cloudSettingLayout = findViewById(R.id.cloud_setting_005);
        cloudSettingLayout.setOnClickListener(this);

        TextView phoneNumView = findViewById(R.id.tv_phone_num);
        phoneNumView.setText(PhoneUtil.maskPhone(app.constants.phoneNumber));

        findViewById(R.id.rl_my_policy).setOnClickListener(this);
        findViewById(R.id.rl_more_insurance).setOnClickListener(this);
        findViewById(R.id.rl_cashier).setOnClickListener(this);

        // 红包入口仅在测试环境显示
        if (AppConstants.Environment2.IS_TEST) {
            findViewById(R.id.rl_account_bonus).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_account_bonus).setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so a portrait URL stored by onSuccess or by another screen is
        // shown on return without a new request.
        if (!ObjectUtils.isEmpty(app.constants.portraitUrl)) {
            ImageLoader.getInstance().displayImage(app.constants.portraitUrl, headPortraitImage, imageOptions);
        }

        // An empty nickname shows the placeholder string instead of blank text.
        if (ObjectUtils.isEmpty(app.constants.nickName)) {
            nicknameText.setText(getString(R.string.tv_nickname_edit_txt));
        } else {
            nicknameText.setText(app.constants.nickName);
        }

        // An empty email leaves whatever text the view already has; AddEmailActivity stores a new
        // value in app.constants.email, which is picked up here on return.
        if (!ObjectUtils.isEmpty(app.constants.email)) {
            emailText.setText(app.constants.email);
        }
        // The flag is cleared before the request, so only one request runs per time it is set.
        // Because it is static, its value carries across instances of this activity.
        if (needRefresh) {
            needRefresh = false;
            requestLoginInfo();
        }
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_head_portrait://设置个人头像
                SetUserPortraitActivity.start(activity);
                break;
            case R.id.rl_nickname://修改昵称
                Bundle bundle = new Bundle();
                // userName is not assigned anywhere in this class, so the "user_name" extra is
                // passed as it stands.
                bundle.putString("user_name", userName);
                startActivity4(SetNicknameActivity.class, bundle, false);
                break;

            case R.id.cloud_setting_005://云配置修改手机号
                checkModifyPhoneCount();

                break;
            case R.id.rl_two_dimension_code://二维码名片
                startActivity2(QRCodeBusinessCardActivity.class);
                break;
            case R.id.rl_account_address://收货地址
                startActivity2(PersonDataMyAddrListActivity.class);
                break;
            case R.id.rl_my_policy://我的保单
                // The base URL depends on IS_TEST, and the user id is appended directly as the
                // userId query value.
                String url = AppConstants.Environment2.IS_TEST ? "http://192.168.11.147/service/wallet/SafeListShowServlet.action?userId=" : "https://wallet.example/service/wallet/SafeListShowServlet.action?userId=";
                MerchantWebActivity.openWithUrl(activity, url + app.constants.userId);
                break;
            case R.id.rl_more_insurance://更多保险
                // Opens the member merchant's page through openLoginPage with an empty final
                // argument.
                MerchantWebActivity.openLoginPage(activity, AppConstants.memberMerchantId,
                        AppConstants.memberQueryUrl, "");
                break;
            case R.id.rl_my_recommender://我的推荐人
                MyRecommenderActivity.start(activity);
                break;
            case R.id.rl_cashier://收银台
                CashierScoreActivity.start(activity);
                break;
            case R.id.rl_account_email://添加邮箱
                startActivity2(AddEmailActivity.class);
                break;
            case R.id.rl_account_bonus:
                // The user id is appended as the userId query value of this test-only page.
                String bounsUrl = "http://test.wallet.example/service/wallet/redEnvelopeIndex.action?userId=";
                bounsUrl += app.constants.userId;
                MerchantWebActivity.openWithUrl(activity, bounsUrl);
                break;
            default:
                break;
        }
    }

    /**
     * The reply is routed to onSuccess with the action "doGetLoginInfo".
     */
    private void requestLoginInfo() {// 获取登录信息接口
        JsonObject hm = new JsonObject();
        hm.put("loginName", app.constants.phoneNumber);
        hm.put("sessionFlag", "1");
        WalletApi.getLoginInfo(this, hm, new ActionResponseHandler(this, "doGetLoginInfo"));
    }

    /**
     * 查询修改手机号次数
     */
    private void checkModifyPhoneCount() {
        JsonObject hm = new JsonObject();
        // The server expects the user id under the key "YHBH".
        hm.put("YHBH", app.constants.userId); // 用户编号
        WalletApi.queryModifyPhoneCount(activity, hm, new ActionResponseHandler(this, "doQueryModifyPhoneCount"));
    }

    /**
     * The same loading and failure drawable is shown while a portrait loads or fails. Images are
     * cached in memory and on disk, decoded as RGB_565 and drawn by BorderBitmapDisplayer with
     * colour 0xff3380ec and width 5. As an instance field initializer, this is set before onResume
     * first uses it.
     */
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.perinf_user)
            .showImageOnFail(R.drawable.perinf_user)
            .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
            .displayer(new BorderBitmapDisplayer(0xff3380ec, 5)).build();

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
        if ("doGetLoginInfo".equals(action)) {
            // Any value other than "0" shows the row. An empty "referrerMobile" makes the row
            // clickable so a recommender can be chosen; otherwise the number is shown and the row
            // gets no listener.
            if (!"0".equals(response.optString("myRecommender"))) {// 我的推荐人显示隐藏
                recommenderLayout.setVisibility(View.VISIBLE);
                if (ObjectUtils.isEmpty(response.optString("referrerMobile"))) {
                    recommenderLayout.setOnClickListener(this);
                } else {
                    recommendPhoneText.setText(response.optString("referrerMobile"));
                }
            } else {
                recommenderLayout.setVisibility(View.GONE);
            }
            if (!ObjectUtils.isEmpty(response.optString("url"))) {// 更改头像URL.
                ImageLoader imageLoader = ImageLoader.getInstance();
                // Caching the URL lets the next onResume draw the portrait without waiting for
                // this request.
                app.constants.portraitUrl = response.optString("url");
                imageLoader.displayImage(response.optString("url"), headPortraitImage,
                        imageOptions);
            }
        } else if ("doQueryModifyPhoneCount".equals(action)) {
            // On success the user is sent to PayPasswordActivity, which receives NewPhoneActivity
            // as the "toGoActivity" target together with the type "0x004".
            Bundle bundle = new Bundle();
            bundle.putString("toGoActivity", NewPhoneActivity.class.getName());
            bundle.putString("type", "0x004");
            startActivity4(PayPasswordActivity.class, bundle, false);
        }
    }

    @Override
    public void onFailure(JsonObject response, String action) {

        // Failures of both requests end here and show only the server message, whichever action
        // failed.
        CustomDialog.showMessage(activity, response.optString("message"));
    }

    @Override
    public void onResponse(String action) {
    }

}
