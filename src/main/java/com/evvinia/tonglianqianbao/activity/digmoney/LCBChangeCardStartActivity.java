/*
 * Shows the state of a pending bound-card change and lets the user continue, retry or cancel it.
 * setUpViews wires four alternative panels and, when the LCBUserAsset JSON is present, requests
 * the change result. onSuccess stores the SQZT, ZTMS, SLLS, XKKH, YHDM, YHMC and KALX fields, and
 * showStateLayout makes one panel visible by status; status 2 also loads a web notice whose page
 * title becomes the screen title. Continue and retry go back to LCBChangeCardSecondActivity. The
 * three cancel buttons send a cancel request with the stored SLLS serial, and a successful cancel
 * closes the screen.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.bean.LCBUserAssetVo;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JSONException;
import com.dratania.ofa.utils.json.JsonObject;

public class LCBChangeCardStartActivity extends BaseActivity implements View.OnClickListener, ApiCallback {
    /**
     * Alternative state panels. For statuses 1 to 5, showStateLayout shows exactly one and hides
     * the other three.
     */
    private LinearLayout layoutPending;
    private LinearLayout layoutWebNotice;
    private LinearLayout layoutVerified;
    private LinearLayout layoutFailed;
    private ImageView verifyBankIcon;
    private TextView verifyBankName, verifyBankType, verifyBankAccount, failedReasonView;
    private TextView callCenterView;
    private WebView changeCardWeb;
    private Button goChangeButton, cancelVerifyButton, retryUploadButton, cancelOperationButton, uploadCancelButton, uploadKnownButton;
    private AipApplication app;
    private LCBUserAssetVo userAsset;
    /**
     * Filled from the change-result response in onSuccess. cancelChangeCard sends cancelSerial, so
     * it depends on a result having arrived first.
     */
    private String userAssetJson, orgCode, statusMessage, statusCode, cancelSerial, cardNo, bankCode, bankName, cardType;
    private String shCode;

    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_lcb_change_card_start, 3);
    }

    /**
     * After each page load, the title bar takes the page title, with the text shrunk to size 14
     * when the title is over ten characters; an empty title clears the bar. A later short title
     * does not restore the size.
     */
    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            if (view.getTitle() != null && view.getTitle().length() > 10)
                getTitlebarView().getTitleView().setTextSize(14);
            getTitlebarView().setTitle(ObjectUtils.isEmpty(view.getTitle()) ? "" : view.getTitle());
        }
    };

    @Override
    public void setUpViews() {
        app = (AipApplication) getApplication();
        getTitlebarView().setTitle("更换绑定银行卡");

        layoutPending = findViewById(R.id.ll_change_card_layout_01);
        layoutWebNotice = findViewById(R.id.ll_change_card_layout_02);
        layoutVerified = findViewById(R.id.ll_change_card_layout_03);
        layoutFailed = findViewById(R.id.ll_change_card_layout_04);
        verifyBankIcon = findViewById(R.id.iv_verify_bank_icon);
        verifyBankName = findViewById(R.id.tv_verify_bank_name);
        verifyBankType = findViewById(R.id.tv_verify_bank_type);
        verifyBankAccount = findViewById(R.id.tv_verify_bank_account);
        failedReasonView = findViewById(R.id.tv_verify_failed_reason);
        callCenterView = findViewById(R.id.tv_call_center);
        callCenterView.setOnClickListener(this);

        changeCardWeb = findViewById(R.id.web_change_card);
        changeCardWeb.setWebViewClient(webViewClient);

        goChangeButton = findViewById(R.id.btn_go_change);
        goChangeButton.setOnClickListener(this);
        cancelVerifyButton = findViewById(R.id.btn_cancel_verify);
        cancelVerifyButton.setOnClickListener(this);
        retryUploadButton = findViewById(R.id.btn_retry_upload);
        retryUploadButton.setOnClickListener(this);
        cancelOperationButton = findViewById(R.id.btn_cancel_operation);
        cancelOperationButton.setOnClickListener(this);
        uploadCancelButton = findViewById(R.id.btn_upload_cancel);
        uploadCancelButton.setOnClickListener(this);
        uploadKnownButton = findViewById(R.id.btn_upload_known);
        uploadKnownButton.setOnClickListener(this);


        // The query runs only when extras exist and the asset JSON is non-empty. Otherwise the
        // panels keep the visibility they had when the layout was inflated.
        if (getIntent().getExtras() != null) {
            orgCode = getIntent().getStringExtra("JGID");
            shCode = getIntent().getStringExtra("SHBH");

            userAssetJson = getIntent().getStringExtra("LCBUserAsset");
            // A parse failure toasts but the query still runs; only the raw JSON string is
            // forwarded later.
            if (!ObjectUtils.isEmpty(userAssetJson)) {
                try {
                    userAsset = new LCBUserAssetVo(new JsonObject(userAssetJson));
                } catch (JSONException e) {
                    showShortToast("解析数据有误");
                }

                queryChangeResult();

            }
        }
    }

    /**
     * Asks for this user's change status under the org code. The reply is handled in onSuccess or
     * onFailure under doLCBChangeCardResult.
     */
    private void queryChangeResult() {
        JsonObject head = new JsonObject();
        head.put("YHBH", app.constants.userId);
        head.put("JGBH", orgCode);

        WalletApi.doLCBChangeCardResult(activity, head, new ActionResponseHandler(this, "doLCBChangeCardResult"));
    }

    /**
     * Sends the SLLS serial from the last result, so it relies on queryChangeResult having
     * succeeded.
     */
    protected void cancelChangeCard() {
        JsonObject head = new JsonObject();
        head.put("YHBH", app.constants.userId);
        head.put("JGBH", orgCode);
        head.put("SLLS", cancelSerial);

        WalletApi.doLCBCancelChangeCard(activity, head, new ActionResponseHandler(this, "doLCBCancelChangeCard"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_call_center:
                CommonUtils.showCallPopup(activity, callCenterView);
                break;
            // Continue and retry both restart at card selection with the same codes and raw asset
            // JSON, and close this screen.
            case R.id.btn_go_change:
                LCBChangeCardSecondActivity.start(activity, shCode, orgCode, userAssetJson);
                finish();
                break;
            case R.id.btn_retry_upload:
                LCBChangeCardSecondActivity.start(activity, shCode, orgCode, userAssetJson);
                finish();
                break;
            // All three cancel buttons send the same request; the screen closes only if it
            // succeeds.
            case R.id.btn_cancel_verify:
                cancelChangeCard();
                break;
            case R.id.btn_cancel_operation:
                cancelChangeCard();
                break;
            case R.id.btn_upload_cancel:
                cancelChangeCard();
                break;
            case R.id.btn_upload_known:
                finish();
                break;
        }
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
    public void onSuccess(JsonObject info, String action) {
        // Fields are stored before showStateLayout so its verified and failed cases can read them.
        if ("doLCBChangeCardResult".equals(action)) {
            statusCode = info.optString("SQZT");
            statusMessage = info.optString("ZTMS");
            cancelSerial = info.optString("SLLS");
            cardNo = info.optString("XKKH");
            bankCode = info.optString("YHDM");
            bankName = info.optString("YHMC");
            cardType = info.optString("KALX");

            showStateLayout(statusCode);
        } else if ("doLCBCancelChangeCard".equals(action))
            finish();
    }

    private void showStateLayout(String statusCode) {
        // parseInt throws on a non-numeric SQZT. Statuses 1 and 4 share the pending panel, and
        // values outside 1 to 5 change no visibility; e.g. "3" shows the verified panel with the
        // new card.
        switch (Integer.parseInt(statusCode)) {
            case 1:
            case 4:
                layoutPending.setVisibility(View.VISIBLE);
                layoutWebNotice.setVisibility(View.GONE);
                layoutVerified.setVisibility(View.GONE);
                layoutFailed.setVisibility(View.GONE);
                break;
            case 2:
                layoutPending.setVisibility(View.GONE);
                layoutWebNotice.setVisibility(View.VISIBLE);
                // The notice page loads every time status 2 is shown, and its title then replaces
                // the screen title through webViewClient.
                changeCardWeb.loadUrl(AppConstants.changeCardUrl);
                layoutVerified.setVisibility(View.GONE);
                layoutFailed.setVisibility(View.GONE);
                break;
            case 3:
                layoutPending.setVisibility(View.GONE);
                layoutWebNotice.setVisibility(View.GONE);
                layoutVerified.setVisibility(View.VISIBLE);
                layoutFailed.setVisibility(View.GONE);
                // The verified layout shows the new card from the XKKH, YHDM, YHMC and KALX
                // fields of the result. The icon is set only when the bank code and
                // its logo entry both exist.
                if (!ObjectUtils.isEmpty(bankCode) && !ObjectUtils.isEmpty(AppConstants.bankLogoResMap.get(bankCode)))
                    verifyBankIcon.setImageResource(AppConstants.bankLogoResMap.get(bankCode));
                verifyBankName.setText(bankName);
                verifyBankType.setText(AppConstants.getCardTypeName(cardType));
                verifyBankAccount.setText(cardNo);
                break;
            case 5:
                layoutPending.setVisibility(View.GONE);
                layoutWebNotice.setVisibility(View.GONE);
                layoutVerified.setVisibility(View.GONE);
                layoutFailed.setVisibility(View.VISIBLE);
                // The failure reason comes from the ZTMS field.
                failedReasonView.setText("换卡失败原因：" + statusMessage);
                break;
        }
    }

    @Override
    public void onFailure(JsonObject info, String action) {
        // Without a result the screen has nothing to show, so that failure closes it. A failed
        // cancel shows the server message and keeps the screen open.
        if ("doLCBChangeCardResult".equals(action)) finish();
        else
            CustomDialog.showMessage(activity, info.optString("message"));
    }

    @Override
    public void onResponse(String response) {
        // A raw response only triggers the cancel-string toast; its text is ignored.
        showShortToast(R.string.cancel);
    }

    /**
     * The org code is written under "JGID", matching what setUpViews reads.
     */
    public static void start(Activity ac, String orgCode, String shCode, String userAsset) {
        Intent i = new Intent(ac, LCBChangeCardStartActivity.class);
        i.putExtra("JGID", orgCode);
        i.putExtra("SHBH", shCode);
        i.putExtra("LCBUserAsset", userAsset);
        ac.startActivity(i);
    }
}
