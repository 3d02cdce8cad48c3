/*
 * Lets the user redeem part of a fund holding to a bound bank card through a chain of requests. On
 * start it queries asset info, keeps the holding whose LCBK is "B" and shows its available amount,
 * then queries account info for the card and bank. The redeem button checks the typed amount
 * against the available amount and creates an order. Success stores the order number and opens
 * PayPasswordActivity. Back on resume with redeemPending set, applyRedeem submits that order, and
 * its success opens XLBRedemptionResultActivity and closes this screen.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.PayPasswordActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.adapter.model.FundAssetInfo;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.evvinia.tonglianqianbao.ui.ToastUtil;
import com.dratania.ofa.activity.BaseActivity;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

public class XLBMyRedemptionActivity extends BaseActivity implements View.OnClickListener, ApiCallback {

    private EditText amountInput;// 金额输入框
    private TextView bankNameText;// 银行名称
    private TextView bankAccountText;// 银行账户
    private TextView limitText;// 可用额度
    private TextView feeText;// 交易费用
    private TextView helpCenterText;// 帮助中心
    private Button redeemButton;// 立即提现
    private Button changeBankButton;
    private ImageView bankIcon;
    /**
     * Amount last taken from the input, in the same unit as the available amount it is compared
     * with.
     */
    private long redeemAmount;// 提现的金额
    /**
     * Null until the asset query finds a holding whose LCBK is "B".
     */
    private FundAssetInfo fundInfo = null;
    public String mobile = "";
    /**
     * Filled from DDBH when the order is created and sent as TLDD by applyRedeem, so the order
     * reply must arrive before the pending redeem is acted on.
     */
    private String orderNo = "";
    private AipApplication app;

    /**
     * 重加载账户信息
     */
    public static boolean refreshPending = false;


    /**
     * 进行提现
     */
    public static boolean redeemPending = false;

    /**
     * Card number from BDKH in the account query; createRedeemOrder sends it as YHKH.
     */
    private String cardNumber;

    public static void launch(Activity from) {
        Intent intent = new Intent(from, XLBMyRedemptionActivity.class);
        from.startActivity(intent);
    }

    @Override
    public void onRequestStart() {
        showLoading();
    }

    @Override
    public void initCommon() {
        setContentView2(R.layout.activity_xlb_my_redemption, 3);
    }

    @Override
    public void initExtra() {
        app = (AipApplication) this.getApplication();
        getTitlebar().setTitle("赎回");
        amountInput = findViewById(R.id.etv_redemp_amount);
        bankNameText = findViewById(R.id.tv_bank_name);
        bankAccountText = findViewById(R.id.tv_bank_account);
        limitText = findViewById(R.id.tv_available_limit);
        feeText = findViewById(R.id.tv_redemp_fee);
        helpCenterText = findViewById(R.id.tv_help_center);
        redeemButton = findViewById(R.id.btn_redempt);
        redeemButton.setOnClickListener(this);
        bankIcon = findViewById(R.id.iv_bank_icon);
        changeBankButton = findViewById(R.id.btn_change_bank_card);
        changeBankButton.setOnClickListener(this);

        // Starts the request chain: asset info first, then account info from its success.
        queryFundInfo();

    }


    /**
     * 创建赎回订单
     */
    private void createRedeemOrder(String redPrice) {
        JsonObject bean = new JsonObject();
        bean.put("YHBH", app.constants.userId);
        // DDJE carries the string produced by yuanToFen in onClick, so it equals redeemAmount.
        bean.put("DDJE", redPrice);
        bean.put("JYBZ", "");
        bean.put("DDLX", "2");
        bean.put("YWLX", "08");
        bean.put("YWZL", "0810");
        bean.put("SHFX", "C");
        bean.put("YHKH", cardNumber);
        bean.put("YT", "薪利宝产品赎回");
        bean.put("FJXX", "");
        // On success the order number is stored and the pay password screen opens.
        WalletApi.invokeR1006_0004_02(activity, bean, new ActionResponseHandler(this, "创建赎回订单"));
    }

    /**
     * 查询资产信息
     */
    private void queryFundInfo() {
        JsonObject bean = new JsonObject();
        bean.put("YHBH", app.constants.userId);
        WalletApi.invokeR1007_0001_03(activity, bean, new ActionResponseHandler(this, "查询我的资产信息"));
    }

    private void queryAccountInfo() {
        JsonObject bean = new JsonObject();
        bean.put("YHBH", app.constants.userId);
        WalletApi.queryAccountInfo(activity, bean, new ActionResponseHandler(this, "查询我的账户信息"));
    }

    /**
     * 赎回申请
     */
    private void applyRedeem() {
        JsonObject bean = new JsonObject();
        bean.put("YHBH", app.constants.userId);
        bean.put("TLDD", orderNo);
        WalletApi.invokeR1007_0001_09(activity, bean, new ActionResponseHandler(this, "薪利宝赎回申请"));
    }

    @Override
    public void onRequestFinish() {
        dismissLoading();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_redempt:// 立即提现的操作
                // Redemption is refused until the asset query has produced fundInfo.
                if (ObjectUtils.isEmpty(fundInfo)) {
                    ToastUtil.show(activity, "查询账户信息有误，请稍后再试");
                    return;
                }
                String inputAmountStr = amountInput.getText().toString().trim();
                if (ObjectUtils.isEmpty(inputAmountStr)) {
                    ToastUtil.show(activity, "请输入提现金额");
                    return;
                }
                String amountFen = MoneyFormat.yuanToFen(inputAmountStr);
                redeemAmount = Long.parseLong(amountFen);
                // Example: with 10000 available, a converted amount of 15000 or 0 is refused and
                // 10000 is accepted; only then is the order created.
                if (redeemAmount > fundInfo.getAvailableAmount() || redeemAmount == 0) {
                    ToastUtil.show(activity, "请输入正确的金额");
                    return;
                }
                createRedeemOrder(amountFen);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both flags are public static, read here each time the screen comes back to the
        // foreground; nothing in this class sets them true. redeemPending submits the order
        // created before the password screen opened, using orderNo.
        if (redeemPending) {
            applyRedeem();
            redeemPending = false;
        }
        if (refreshPending) {
            refreshPending = false;
            queryAccountInfo();
        }
    }

    @Override
    public void onSuccess(JsonObject response, String method) {
        // 查询我的资产信息
        if ("查询我的资产信息".equals(method)) {
            JsonArray list = response.getJsonArray("CPDM");
            // The last entry whose LCBK is "B" wins, because earlier matches are overwritten. With
            // an empty list, or with no match, the empty-result toast shows and the account query
            // never runs.
            if (!ObjectUtils.isEmpty(list) && list.length() > 0) {
                for (int i = 0; i < list.length(); i++) {
                    JsonObject b = list.getJsonObject(i);
                    if ("B".equals(b.getString("LCBK"))) {
                        fundInfo = new FundAssetInfo(2, b);
                    }
                }

                if (fundInfo == null) {
                    ToastUtil.show(activity, "查询信息为空");
                    return;
                } else {
                    limitText.setText(MoneyFormat.fenToYuan("" + fundInfo.getAvailableAmount()));
                    amountInput.setHint("最多" + MoneyFormat.fenToYuan("" + fundInfo.getAvailableAmount()) + "元");
                    // A zero available amount disables the button, since no amount could pass the
                    // check in onClick.
                    if (fundInfo.getAvailableAmount() == 0) {
                        redeemButton.setEnabled(false);
                    } else {
                        redeemButton.setEnabled(true);
                    }
                    // Account info is requested only after the asset info has succeeded.
                    queryAccountInfo();
                }
            } else {
                ToastUtil.show(activity, "查询信息为空");
                return;
            }
        } else if ("查询我的账户信息".equals(method)) {
            cardNumber = response.getString("BDKH");
            mobile = response.getString("YHSJ");
            bankNameText.setText(response.getString("YHMC") + " 储蓄卡");
            String bankCode = response.getString("YHDM");
            // The icon is set only when a bank code is present and BANK_ICONS has an entry for it;
            // otherwise the layout's image stays.
            if (ObjectUtils.isEmpty(bankCode)) {
            } else if (ObjectUtils.isEmpty(AppConstants.BANK_ICONS.get(bankCode))) {
            } else {
                bankIcon.setImageResource(AppConstants.BANK_ICONS.get(bankCode));
            }

            // 只显示卡号后四位
            bankAccountText.setText("************" + cardNumber.substring(cardNumber.length() - 4));

        }
        //创建赎回订单
        else if ("创建赎回订单".equals(method)) {
            orderNo = response.getString("DDBH");
            Bundle bundle = new Bundle();
            bundle.putString("toGoActivity", XLBMyRedemptionActivity.class.getName());
            // The bundle passes this class's name under toGoActivity, while orderNo stays in this
            // instance for applyRedeem.
            openActivity(PayPasswordActivity.class, bundle, false);
        }
        //薪利宝赎回申请
        else if ("薪利宝赎回申请".equals(method)) {
            String date = response.getString("SHRQ");//时间
            String orderId = response.getString("SHLS");//订单号
            String orderAll = response.getString("ZFDD");//订单号
            String redeemAmount = response.getString("SHJE");//赎回金额
            String fee = response.getString("SHSXF");//手续费
            feeText.setText(MoneyFormat.fenToYuan(fee));
            // The reply's date is converted to DATE_PATTERN and its amounts with fenToYuan before
            // being passed on; the local redeemAmount string shadows the field.
            XLBRedemptionResultActivity.startActivity(activity, DateTimeUtils.convertCompactDate(DateTimeUtils.DATE_PATTERN, date), orderId, orderAll, MoneyFormat.fenToYuan(redeemAmount), MoneyFormat.fenToYuan(fee));
            // Closes the redemption screen once the result screen has been started.
            this.finish();
        }
    }

    @Override
    public void onFailure(JsonObject response, String method) {
        // Any failure only shows the server message; orderNo, fundInfo and the pending flags are
        // left as they are.
        ToastUtil.show(activity, response.getString("message"));
    }

    @Override
    public void onResponse(String tag) {
        // Shows the cancel message whatever tag is passed.
        showShortToast(R.string.cancel);
    }
}
