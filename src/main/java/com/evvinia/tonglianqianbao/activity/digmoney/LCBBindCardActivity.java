/*
 * Shows one bank card passed in the launching intent and, once the user confirms, sends an
 * open-account request to bind that card. setUpViews reads the card and the JGBH, SHBH and CPDM
 * codes from the extras; if the card is missing, it toasts and finishes. The user may swap in
 * another card from DJSBindCardListActivity, which returns through onActivityResult and replaces
 * the shown card and its TLXY value. The confirm dialog calls openAccount, the result arrives
 * through the ApiCallback methods, and success moves on to LCBTransferInOutActivity.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AgreementH5Activity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.bean.DJSCardItem;
import com.evvinia.tonglianqianbao.adapter.bean.LastBindBankCardInfoVo;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

public class LCBBindCardActivity extends BaseActivity implements View.OnClickListener, ApiCallback {
    /**
     * Empty until setUpViews copies them from the extras. shCode goes to the card list, orgCode
     * and shCode go into the open-account request, and all three go to LCBTransferInOutActivity on
     * success.
     */
    private String orgCode = "", shCode = "", productCode = "";
    /**
     * TLXY value of the card now shown. openAccount sends it, so it has to follow any card picked
     * from the list.
     */
    private String tlxyAgreement = "";
    /**
     * Holds only the card from the intent. A card chosen later changes the views and tlxyAgreement
     * but not this field.
     */
    private LastBindBankCardInfoVo bankCard;
    private AipApplication app;
    private RelativeLayout changeBankLayout;
    private ImageView bankIcon;
    private TextView bankNameView;
    private TextView bankLimitView;
    private CheckBox agreeCheckBox;
    private TextView agreementView;
    private Button nextButton;

    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_lcb_bind_card, 3);
    }

    @Override
    public void setUpViews() {
        getTitlebarView().setTitle("理财宝");

        // The views are looked up below, so the layout set in initContentView must already be in place
        // when this runs.
        app = (AipApplication) getApplication();

        changeBankLayout = findViewById(R.id.rl_change_bank);
        bankIcon = findViewById(R.id.iv_bank_icon);
        bankNameView = findViewById(R.id.tv_bank_name);
        bankLimitView = findViewById(R.id.tv_bank_limit);
        agreeCheckBox = findViewById(R.id.cb_agree);
        agreementView = findViewById(R.id.tv_agreement);
        nextButton = findViewById(R.id.btn_next_step);

        changeBankLayout.setOnClickListener(this);
        agreementView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        agreeCheckBox.setOnClickListener(this);

        // Both checks must pass: extras present, and the cardInfo extra is a
        // LastBindBankCardInfoVo. Otherwise nothing can be bound, so the screen toasts and closes.
        if (getIntent().getExtras() != null && getIntent().getSerializableExtra("cardInfo") instanceof LastBindBankCardInfoVo) {
            bankCard = (LastBindBankCardInfoVo) getIntent().getSerializableExtra("cardInfo");
            tlxyAgreement = bankCard.getTLXY();
            orgCode = getIntent().getStringExtra("JGBH");
            shCode = getIntent().getStringExtra("SHBH");
            productCode = getIntent().getStringExtra("CPDM");

            showCardInfo(bankCard.getYHID(), bankCard.getYHMC(), bankCard.getYHKH(), bankCard.getYHLX(), bankCard.getDBXE(), bankCard.getDRXE());
        } else {
            showShortToast("card info is null");
            finish();
        }
    }

    /**
     * The logo is set only when bankLogoResMap has an entry for bankId. The name line appends the
     * last four digits and the card type name, e.g. "6222021234567890" gives "(7890)". Any
     * exception, such as a card number shorter than four characters or null, toasts the message
     * and finishes the activity.
     */
    private void showCardInfo(String bankId, String bankName, String cardNumber, String cardType, String oneLimit, String dayLimit) {
        try {
            if (!ObjectUtils.isEmpty(AppConstants.bankLogoResMap.get(bankId)))
                bankIcon.setImageResource(AppConstants.bankLogoResMap.get(bankId));
            bankNameView.setText(bankName + "(" + cardNumber.substring(cardNumber.length() - 4) + ")"
                    + AppConstants.getCardTypeName(cardType));
            bankLimitView.setText("单笔" + MoneyFormat.formatLimitAmount(oneLimit) + "  单日" + MoneyFormat.formatLimitAmount(dayLimit));
        } catch (Exception e) {
            showShortToast("银行卡信息异常" + e.getMessage());
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
            // The next button tracks the checkbox on every tap, so submitting needs the agreement
            // ticked.
            case R.id.cb_agree:
                nextButton.setEnabled(agreeCheckBox.isChecked());
                break;
            case R.id.tv_agreement:
                AgreementH5Activity.startAgreement(activity, 10024);
                break;
            case R.id.btn_next_step:
                // The question quotes bankNameView's current text, so it also names a card picked
                // from the list. Only the right button leads to openAccount; the left handler does
                // nothing.
                new CustomDialog(activity).showDoubleButton("确认将" + bankNameView.getText() + "设为理财宝唯一绑定银行卡？", "再想想", "确认", new CustomDialog.DoubleButtonListener() {
                    @Override
                    public void onLeftBtnListener() {
                    }

                    @Override
                    public void onRightBtnListener() {
                        openAccount();
                    }
                });
                break;
            case R.id.rl_change_bank:
                // Request code 1 is the one onActivityResult matches on return.
                i = new Intent(this, DJSBindCardListActivity.class);
                i.putExtra("SHBH", shCode);
                startActivityForResult(i, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without data, keeps the current card.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 1) {
                DJSCardItem dcItem = (DJSCardItem) data.getSerializableExtra("item");
                // Replacing the TLXY value makes openAccount send the newly picked card's
                // agreement.
                tlxyAgreement = dcItem.getTLXY();

                // The numeric single and daily limits are turned into strings for showCardInfo.
                showCardInfo(dcItem.getYHID(), dcItem.getSYMC(), dcItem.getYHKH(), dcItem.getQKLX(), dcItem.getDBXE() + "", dcItem.getMRXE() + "");
            }
        }
    }

    private void openAccount() {
        // XYLX is fixed to "02", the same value the card-list query in LCBChangeCardSecondActivity
        // sends.
        JsonObject head = new JsonObject();
        head.put("YHBH", app.constants.userId);
        head.put("JGBH", orgCode);
        head.put("SHBH", shCode);
        head.put("XYLX", "02");
        head.put("TLXY", tlxyAgreement);

        // The result arrives through the ApiCallback methods below. onRequestStart and onRequestFinish show
        // and hide the loading dialog around the request.
        WalletApi.doLCBOpenAccount(activity, head, new ActionResponseHandler(this, "doLCBOpenAccount"));
    }

    @Override
    public void onRequestStart() {
        showLoadingDialog();
    }

    @Override
    public void onRequestFinish() {
        dismissLoadingDialog();
    }

    /**
     * This screen issues only one request, so action is not checked. Finishing after starting the
     * transfer screen keeps back navigation from returning to this binding step.
     */
    @Override
    public void onSuccess(JsonObject info, String action) {
        LCBTransferInOutActivity.start(activity, true, orgCode, shCode, productCode, false);
        finish();
    }

    @Override
    public void onFailure(JsonObject info, String action) {
        // Shows the server's message field and leaves the screen open so the user can try again.
        CustomDialog.showMessage(activity, info.optString("message"));
    }

    @Override
    public void onResponse(String response) {
    }

    /**
     * The extras keys written here must match the ones read in setUpViews.
     */
    public static void start(Activity ac, LastBindBankCardInfoVo bankCard, String orgCode, String shCode, String productCode) {
        Intent i = new Intent(ac, LCBBindCardActivity.class);
        i.putExtra("cardInfo", bankCard);
        i.putExtra("JGBH", orgCode);
        i.putExtra("SHBH", shCode);
        i.putExtra("CPDM", productCode);
        ac.startActivity(i);
    }
}
