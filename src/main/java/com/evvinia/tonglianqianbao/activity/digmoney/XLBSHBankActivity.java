/*
 * Shows the bound bank card and the financial account balance, and lets the user copy the account
 * number. The change-card button leads either to the card change screen or to a redemption hint.
 * setUpViews fills the amounts from the extras that startActivity writes and sets the static
 * needRefresh flag. The next onResume then calls queryXlbAccountInfo. The reply comes back through
 * ActionResponseHandler to onSuccess, tagged "doXlbAccountInfo", and fills in the card name, logo,
 * masked number, phone and button state. onRequestStart and onRequestFinish show and hide the
 * loading dialog around each request.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 上海银行绑定卡信息
 */
public class XLBSHBankActivity extends BaseActivity implements OnClickListener, ApiCallback {
    /**
     * 卡号
     **/
    private TextView accountNumView;

    /**
     * 银行余额
     **/
    private TextView accountMoneyView;

    /**
     * 银行卡Logo
     **/
    private ImageView bankIconView;

    /**
     * 银行卡名称
     **/
    private TextView bankNameView;

    /**
     * 银行卡后四位
     **/
    private TextView maskedAccountView;

    /**
     * 复制银行卡
     **/
    private TextView copyView;

    /**
     * 更换绑定卡
     **/
    private Button changeCardButton;

    /**
     * 绑定卡银行卡号
     **/
    private String bindCardNo = "";

    /**
     * 绑定卡银行预留手机号
     **/
    private String bindPhone = "";

    /**
     * 银行余额
     **/
    private long bankMoney = 0;

    /**
     * 可用赎回份额
     **/
    private long availableLimit = 0;

    /**
     * 可用余额
     **/
    private long availableBalance = 0;

    /**
     * 理财
     **/
    private String financeCode = "";

    /**
     * 提醒框
     **/
    private CustomDialog messageDialog;

    /**
     * Used only for constants.userId in the request parameters.
     */
    private AipApplication app;

    /**
     * Static and public, so it is shared by every instance, and any code can set it to force a
     * reload on the next onResume.
     */
    public static boolean needRefresh = false;

    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_xlb_sh_bank, 3);
    }

    @Override
    protected void onResume() {
        // The flag is cleared before the query, so later onResume calls do not send the request
        // again until something sets it back to true.
        if (needRefresh) {
            needRefresh = false;

            queryXlbAccountInfo();
        }

        super.onResume();
    }

    @Override
    public void setUpViews() {
        getTitlebarView().setTitle("上海银行理财");

        app = (AipApplication) getApplication();

        accountNumView = findViewById(R.id.tv_bank_account_num);

        accountMoneyView = findViewById(R.id.tv_bank_account_money);

        bankIconView = findViewById(R.id.iv_bank_icon);

        bankNameView = findViewById(R.id.tv_bank_name);

        maskedAccountView = findViewById(R.id.tv_bank_account);

        copyView = findViewById(R.id.tv_copy);
        copyView.setOnClickListener(this);

        messageDialog = new CustomDialog(activity);

        changeCardButton = findViewById(R.id.btn_change_bind_card);
        changeCardButton.setOnClickListener(this);

        // With no extras, all amounts stay 0. The change-card button then goes straight to
        // XLBChangeCardActivity, and no account query is scheduled.
        if (getIntent().getExtras() != null) {
            needRefresh = true;

            /** 上海银行理财余额 **/
            bankMoney = getIntent().getLongExtra("bankMoney", 0);

            /** 可赎回份额 **/
            availableLimit = getIntent().getLongExtra("KYJJFE", 0);

            /** 可用余额 **/
            availableBalance = getIntent().getLongExtra("KYYE", 0);

            /** 理财 **/
            financeCode = getIntent().getStringExtra("LCSH");

            /** 上海银行理财账号 **/
            accountNumView.setText(getIntent().getStringExtra("bankNum"));

            // The long is turned into a string by concatenation before conversion. For example,
            // bankMoney 12345 is passed as "12345".
            accountMoneyView.setText(MoneyFormat.fenToYuan(bankMoney + ""));
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_copy:
                // Copies only when the account text is not empty. The dialog repeats the copied
                // number so the user can check it.
                if (!ObjectUtils.isEmpty(accountNumView.getText())) {
                    // 复制卡号到剪贴板
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(ClipData.newPlainText("text", accountNumView.getText()
                            .toString()));
                    messageDialog.showSingleButton("", "", "已经复制卡号" + accountNumView.getText()
                            + "\n转账到此卡即可自动享受增值收益", "知道了",
                            new CustomDialog.SingleButtonListener() {
                                @Override
                                public void onOkListener() {
                                }
                            });
                }
                break;

            case R.id.btn_change_bind_card:
                // The card can only be changed when both bankMoney and availableLimit are 0. For
                // example, bankMoney 0 and availableLimit 500 opens the hint screen with
                // availableBalance. bindCardNo is still "" if the query has not returned or the
                // card number had four characters or fewer.
                if (bankMoney == 0 && availableLimit == 0) {
                    // 更换绑定卡
                    XLBChangeCardActivity.start(activity, bindCardNo, bindPhone, financeCode);
                    finish();
                } else {
                    // 赎回
                    XLBSHBankHintActivity.startActivity(activity, availableBalance);
                    finish();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Sends the user id, an empty LCJG and financeCode as SHBH. onSuccess handles the reply under
     * "doXlbAccountInfo".
     */
    private void queryXlbAccountInfo() {

        JsonObject params = new JsonObject();
        params.put("YHBH", app.constants.userId);
        params.put("LCJG", "");
        params.put("SHBH", financeCode);

        WalletApi.invokeR1007_0001_04(activity, params, new ActionResponseHandler(this,
                "doXlbAccountInfo"));
    }

    /**
     * Asks for the bound card with CZBZ "1". The reply is tagged "doVerifyBindCardFromSHBank".
     */
    private void verifyBindCard() {
        JsonObject params = new JsonObject();
        params.put("YHBH", app.constants.userId);
        params.put("CZBZ", "1");

        WalletApi.invokeR1007_0001_21(activity, params, new ActionResponseHandler(this,
                "doVerifyBindCardFromSHBank"));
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
    public void onSuccess(JsonObject json, String action) {

        // Only the account-info action changes the screen here. Replies tagged with any other
        // action are ignored.
        if ("doXlbAccountInfo".equals(action)) {
            String bankNo = json.getString("BDKH");

            // 绑定卡
            bankNameView.setText(json.getString("YHMC") + " 储蓄卡");

            String bankCode = json.getString("YHDM");
            // The logo is set only when the bank code is non-empty and bankLogoResMap has an entry
            // for it. Otherwise the icon from the layout stays.
            if (!ObjectUtils.isEmpty(bankCode)
                    && !ObjectUtils.isEmpty(AppConstants.bankLogoResMap.get(bankCode))) {
                bankIconView.setImageResource(AppConstants.bankLogoResMap.get(bankCode).intValue());
            }

            // A number must have more than four characters to be stored and masked. For example,
            // "123456789" becomes twelve asterisks followed by "6789".
            if (!ObjectUtils.isEmpty(bankNo) && bankNo.length() > 4) {
                bindCardNo = bankNo;
                maskedAccountView.setText("************"
                        + bankNo.substring(bankNo.length() - 4));
            }

            /** 绑定卡预留手机号 **/
            bindPhone = json.getString("YHSJ");
            /** 是否换卡中标志：3、4可更换，1审核中，2处理中 **/
            String changeCard = json.getString("SFHKZ");
            // For any SFHKZ value other than 1 to 4, the button keeps whatever state the layout
            // gave it.
            if ("3".equals(changeCard) || "4".equals(changeCard)) {
                changeCardButton.setVisibility(View.VISIBLE);
                changeCardButton.setEnabled(true);
                changeCardButton.setTextColor(getResources().getColor(R.color.ime_text_color0));
                changeCardButton.setText("更换");
            } else if ("1".equals(changeCard) || "2".equals(changeCard)) {
                changeCardButton.setVisibility(View.VISIBLE);
                changeCardButton.setEnabled(false);
                changeCardButton.setTextColor(getResources().getColor(R.color.ime_text_color));
                changeCardButton.setText("1".equals(changeCard) ? "审核中" : "处理中");
            }
        }
    }

    @Override
    public void onFailure(JsonObject json, String action) {
        // Shows the "message" field of the failure reply in a dialog.
        CustomDialog.showMessage(activity, json.getString("message"));
    }

    @Override
    public void onResponse(String action) {
        this.showShortToast(R.string.cancel);
    }

    /**
     * Extra keys must match those read in setUpViews. The balance travels as "bankMoney".
     */
    public static void startActivity(Activity activity, String bankNum, long balance,
                                     long availableLimit, long availableBalance, String financeCode) {
        // The amounts are longs and are read back with getLongExtra, defaulting to 0.
        Intent i = new Intent(activity, XLBSHBankActivity.class);
        i.putExtra("bankNum", bankNum);
        i.putExtra("bankMoney", balance);
        i.putExtra("KYJJFE", availableLimit);
        i.putExtra("KYYE", availableBalance);
        i.putExtra("LCSH", financeCode);
        activity.startActivity(i);
    }

}
