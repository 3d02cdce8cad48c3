/*
 * Lets the user pay a merchant reached by a scanned code, with the amount entered here. Setup
 * reads the merchant ids and type from the launching intent and asks for the user's payment risk
 * limits. Only when that answer arrives, whether success or failure, does it request the
 * merchant's name and icon. The pay button checks the typed amount against those limits and
 * creates an order. A successful order is handed to PayCombinationActivity for a result with
 * request code 1010, and onActivityResult opens the result screen on success. The amount set in
 * onClick is shared by the order request, the payment screen and the result screen.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.util.KeyboardPopupHelper;
import com.evvinia.tonglianqianbao.constant.AccountLimits;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.pay.PayCombinationActivity;
import com.evvinia.tonglianqianbao.pay.QrStateActivity;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 扫码商户界面
 */
public class QRmerchantActivity extends BaseActivity implements
        View.OnClickListener, ApiCallback {

    /**
     * memberUuid is used for the merchant lookup, while payMerchantId receives the order and falls
     * back to memberUuid in setUpViews.
     */
    private String memberUuid = "";//商户Uuid
    private String payMerchantId = "";//支付后入账商户号

    private String payType = "";//消费类型

    private AipApplication app;

    private ImageView merchantIcon;//商户icon
    private TextView merchantName;//商户名称
    private EditText moneyInput;//支付金额

    private Button payButton;//支付

    /**
     * Stays null until the risk query succeeds; while null, onClick skips both the daily-count and
     * the amount-limit check.
     */
    private AccountLimits riskInfo;//风险信息

    /**
     * Overwritten by each onClick parse and read again when the order is created and paid, so it
     * always holds the amount of the latest attempted order.
     */
    private Long amount = 0L;//支付金额

    private InputMethodManager inputMethodManager;

    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_qr_merchant, 3);
    }

    @Override
    public void setUpViews() {
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        getTitlebarView().setTitle(R.string.qr_merchant_title);
        app = (AipApplication) getApplication();
        merchantIcon = findViewById(R.id.iv_merchant_icon);
        merchantName = findViewById(R.id.tv_merchant_name);
        moneyInput = findViewById(R.id.et_money);
        moneyInput.setFilters(new InputFilter[] { MoneyFormat
                .decimalDigitsFilter(2) });
        payButton = findViewById(R.id.btn_merchant_pay);
        payButton.setOnClickListener(this);
        // With no intent the screen closes at once and no request is sent.
        if (getIntent() == null) {
            showShortToast("传入数据为空");
            finish();
        } else {
            memberUuid = getIntent().getStringExtra("memberUuid");
            payMerchantId = getIntent().getStringExtra("payMerchantId");
            // For example, a launch with an empty payMerchantId extra credits the order to the
            // memberUuid merchant.
            if (ObjectUtils.isEmpty(payMerchantId))
                payMerchantId = memberUuid;
            // May be null; both merchant lookup and order creation send "0001" when it is empty.
            // The risk query started next chains into the merchant lookup from its callbacks, so
            // the two requests never overlap.
            payType = getIntent().getStringExtra("type");
            // 获取风险校验信息（之后请求商户信息）
            requestRiskInfo();
            // 打开键盘
            KeyboardPopupHelper.showKeyboard(moneyInput, activity);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1010 is the request code passed to PayCombinationActivity when an order is created, so
        // other results are ignored.
        if (RESULT_OK == resultCode && data != null
                && 1010 == requestCode) {
            String message = "", tokenId = "", payChannel = "";
            long rates = 0L, bonusAmount = 0L;
            boolean riskFlag = false;
            // Any parse failure is swallowed, and the fields keep their defaults ("", 0, false),
            // so a bad payload still reaches the code check below.
            try {
                JsonObject extendedInfo = new JsonObject(
                        data.getStringExtra("msg"));
                bonusAmount = extendedInfo.getLong("");
                riskFlag = "1".equals(extendedInfo.getString(""));
                message = extendedInfo.getString("message");
                tokenId = extendedInfo.getString("");
                payChannel = extendedInfo.getString("payChannel");
                rates = extendedInfo.getLong("");
            } catch (Exception e) {
            }
            // Written to the app-wide constants before the code check, so even a failed payment
            // result updates the flag.
            app.constants.riskFlag = riskFlag;
            // Only "0000" opens the result screen and closes this one; any other code leaves the
            // user here to try again.
            if ("0000".equals(data.getStringExtra("code"))) {
                QrStateActivity.start(activity, "10007", "1", merchantName.getText().toString(),
                        bonusAmount, amount.longValue(), riskFlag, message, tokenId, payChannel, rates);
                QRmerchantActivity.this.finish();
            }
        }
    }

    @Override
    public void onClick(View v) {

        // The keyboard is hidden on every tap, even when a check below rejects the payment.
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        // 支付次数限制
        if (riskInfo != null && riskInfo.getDailyInCount().equals(0L)) {
            // Reached when the risk data reports a daily count of exactly 0; no order is created.
            showShortToast(R.string.qr_pay_limit_num);
            return;
        }

        String money = moneyInput.getText().toString();
        if (ObjectUtils.isEmpty(money)) {
            showShortToast(R.string.qr_pay_money);
            return;
        }

        // The typed text is normalized and converted by MoneyFormat before parsing, and the order
        // amount is sent in that converted form.
        money = MoneyFormat.yuanToFen(MoneyFormat.normalizeYuan(money));
        try {
            // If the converted text is not a valid long, the exception message is shown and amount
            // keeps its previous value.
            amount = Long.parseLong(money);
        } catch (Exception e) {
            showShortToast(e.getMessage());
            return;
        }
        // Rejects an input such as "0.00" that converts to zero.
        if (amount <= 0) {// 金额限制
            showShortToast(R.string.qr_pay_money_zero);
            return;
        }

        // A pledge limit of -1 turns off this check; otherwise, with a limit of 50000, an amount
        // of 60000 is rejected while exactly 50000 passes, since the test is strictly greater.
        if (riskInfo != null && riskInfo.getPledgeLimit().longValue() != -1L
                && amount > riskInfo.getPledgeLimit()) {// 金额限制
            showShortToast(R.string.qr_pay_limit_money);
            return;
        }

        createPayOrder();
    }

    // ************************************
    // Api
    // ************************************
    /**
     * 查询支付交易风险信息请求
     */
    private void requestRiskInfo() {
        // The answer comes back through ActionResponseHandler tagged "getPayRiskinfo", the tag
        // that onSuccess and onFailure switch on.
        JsonObject params = new JsonObject();
        params.put("", app.constants.userName);
        params.put("", "");
        params.put("", "05");
        params.put("", "0526");
        params.put("", "2");
        WalletApi.invokeR1006_0005_01(activity, params,
                new ActionResponseHandler(this, "getPayRiskinfo"));
    }

    /**
     * 获取商户信息请求
     */
    private void requestMerchantInfo() {
        JsonObject params = new JsonObject();
        params.put("", "");
        params.put("", memberUuid);
        // Same fallback as createPayOrder, so lookup and order use one type.
        params.put("", ObjectUtils.isEmpty(payType) ? "0001"
                : payType);
        WalletApi.invokeR1006_0001_20(activity, params,
                new ActionResponseHandler(this, "getMerchantInfo"));
    }

    /**
     * 创建订单请求
     */
    private void createPayOrder() {
        JsonObject params = new JsonObject();
        params.put("", app.constants.userName);
        params.put("", "05");
        params.put("", "2");
        // Sent as the long produced in onClick.
        params.put("DDJE", amount);
        params.put("", "0526");
        // The order goes to payMerchantId, which may differ from the memberUuid used for the
        // merchant lookup.
        params.put("", payMerchantId);
        params.put("", ObjectUtils.isEmpty(payType) ? "0001"
                : payType);
        WalletApi.invokeR1006_0004_02(activity, params,
                new ActionResponseHandler(this, "createOrder"));
    }

    // ************************************
    // override
    // ************************************
    @Override
    public void onRequestStart() {
        // Called for each request, so the chained risk and merchant calls show the dialog twice in
        // a row.
        showLoadingDialog();
    }

    @Override
    public void onRequestFinish() {
        dismissLoadingDialog();
    }

    @Override
    public void onSuccess(JsonObject response, String action) {
        if ("getPayRiskinfo".equals(action)) {// 风险信息查询请求
            // Stores the limits and only then starts the merchant lookup.
            riskInfo = new AccountLimits(response);
            requestMerchantInfo();
        } else if ("getMerchantInfo".equals(action)) {// 获取商户信息请求
            String userName = response.getString("");
            String iconId = response.getString("");
            merchantName.setText(ObjectUtils.isEmpty(userName) ? ""
                    : userName);
            // The icon is loaded only when the response gives a non-empty value; otherwise the
            // layout's image stays.
            if (!ObjectUtils.isEmpty(iconId)) {
                ImageLoader.getInstance().displayImage(iconId, merchantIcon);
            }
        } else if ("createOrder".equals(action)) {// 创建订单
            String orderNo = response.getString("");

            // Passes request code 1010 and the same amount, so onActivityResult can match the
            // result and show that amount.
            PayCombinationActivity.startPayForResult(activity, "2", orderNo,
                    "05", "0526", amount,
                    payMerchantId, response.getString(""),
                    1010);

        }

    }

    @Override
    public void onFailure(JsonObject response, String action) {
        if ("getPayRiskinfo".equals(action)) {// 风险信息查询请求
            // A failed risk query still loads the merchant so the page stays usable, but riskInfo
            // stays null and the limit checks are skipped.
            requestMerchantInfo();
        }
        // Every failure, whatever its action, shows the server message in a dialog.
        CustomDialog
                .showMessage(activity, response.getString("message"));
    }

    @Override
    public void onResponse(String action) {
        showShortToast(R.string.cancel);
    }

    public static void start(Context context, String memberUuid, String type, String payMerchantId) {
        // payMerchantId may be null or empty, since setUpViews falls back to memberUuid.
        Intent intent = new Intent(context, QRmerchantActivity.class);
        intent.putExtra("memberUuid", memberUuid);
        intent.putExtra("payMerchantId", payMerchantId);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }
}
