/*
 * Shows one health card's masked number and balance, and links to its detail, recharge, hospital,
 * outpatient and inpatient screens. When started by startWithBalance, it takes the card number and
 * balance from the extras. When started by start, it has no extras and fetches them: the
 * account-info request yields the first health card, whose number is shown, and a balance request
 * then fills in the amount. The delete icon asks for confirmation and sends an unbind request.
 * Every response returns through the ApiCallback methods, where onSuccess branches on the action
 * name.
 */
package com.evvinia.tonglianqianbao.activity.healthcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.list.AccountsInfoVo;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CardNumberFormatter;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

public class HealthCardActivity extends BaseActivity implements View.OnClickListener, ApiCallback {
    private ImageView deleteBtn;
    private AipApplication app;
    private TextView idView = null;
    private TextView balanceView = null;
    private RelativeLayout rechargeLayout = null;
    private RelativeLayout hospitalLayout = null;
    private RelativeLayout outpatientLayout = null;
    private RelativeLayout inpatientLayout = null;
    /**
     * Defaults shown until extras or responses replace them: a balance of 0 and an empty card
     * number.
     */
    private Long balance = 0L;
    private String cardNo = "";

    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_health_card, 3);
    }

    @Override
    public void setUpViews() {
        getTitlebarView().setTitle(R.string.healthcard_title);
        app = (AipApplication) getApplication();

        initViews();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getLong yields 0 when the key is absent.
            balance = bundle.getLong("balance");
            cardNo = bundle.getString("cardNo");
        } else {
            // No extras: refreshView below first draws the defaults, and the view is updated when
            // the account info returns.
            loadAccountInfo();
        }
        refreshView();
    }

    private void initViews() {
        Button rightBtn = getTitlebarView().getRightBtn();
        // The title bar's right button is widened to fit its text and used as the entry to the
        // detail screen.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rightBtn.getLayoutParams();
        lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        rightBtn.setText("明细");
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(this);

        idView = findViewById(R.id.ime_health_card_id);
        balanceView = findViewById(R.id.ime_health_card_balance);

        rechargeLayout = findViewById(R.id.rl_health_card_recharge);
        rechargeLayout.setOnClickListener(this);
        hospitalLayout = findViewById(R.id.rl_health_card_query_hosipital);
        hospitalLayout.setOnClickListener(this);
        outpatientLayout = findViewById(R.id.rl_health_card_query_menzhen);
        outpatientLayout.setOnClickListener(this);
        inpatientLayout = findViewById(R.id.rl_health_card_query_zhuyuan);
        inpatientLayout.setOnClickListener(this);
        deleteBtn = findViewById(R.id.del_btn);
        deleteBtn.setOnClickListener(this);
    }

    private void refreshView() {
        idView.setText(CardNumberFormatter.maskMiddle(cardNo));
        // A balance of -2 is shown as the placeholder -.-- instead of an amount.
        if (balance == -2) {
            balanceView.setText("-.--");
        } else {
            // Otherwise the number is passed as a string to MoneyFormat.fenToYuan; for example,
            // 1234 becomes "1234" before formatting.
            balanceView.setText(MoneyFormat.fenToYuan(balance + ""));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_right:
                // The list screens get this activity's own extras, which are null when it was
                // opened with start.
                startActivity4(HealthCardTransActivity.class, getIntent().getExtras(), false);
                break;
            case R.id.rl_health_card_recharge:
                Bundle bundle = new Bundle();
                // Recharge receives only the card number, under the key healthCardNo.
                bundle.putString("healthCardNo", cardNo);
                startActivity4(HealthCardRechargeActivity.class, bundle, false);
                break;
            case R.id.rl_health_card_query_hosipital:
                startActivity4(HealthCardHospitalListActivity.class, getIntent().getExtras(), false);
                break;
            case R.id.rl_health_card_query_menzhen:
                startActivity4(HealthCardMenzhenListActivity.class, getIntent().getExtras(), false);
                break;
            case R.id.rl_health_card_query_zhuyuan:
                startActivity4(HealthCardZhuyuanListActivity.class, getIntent().getExtras(), false);
                break;
            case R.id.del_btn:
                CustomDialog.DoubleButtonListener listener = new CustomDialog.DoubleButtonListener() {
                    @Override
                    public void onRightBtnListener() {
                        unbindCard();
                    }

                    @Override
                    public void onLeftBtnListener() {

                    }
                };
                new CustomDialog(activity).showDoubleButtonWithTitles("", "", "您将删除该健康卡，请确认",
                        "取消", "确认",
                        listener);
                break;
            default:
                break;
        }
    }

    /**
     * 解绑卡
     */
    private void unbindCard() {
        // Sends the user id, BKLX and the displayed cardNo; on success the screen closes.
        JsonObject reqParam = new JsonObject();
        reqParam.put("YHBH", app.constants.userId);
        reqParam.put("BKLX", 14);
        reqParam.put("KAHA", cardNo);
        WalletApi.invokeR1006_0002_03(activity, reqParam, new ActionResponseHandler(this, "unbindHealthCard"));
    }

    /**
     * 获取账户信息
     */
    private void loadAccountInfo() {
        JsonObject reqParam = new JsonObject();
        reqParam.put("YHBH", app.constants.userId);
        WalletApi.invokeR1006_0003_01(activity, reqParam, new ActionResponseHandler(this, "getAccountInfo"));
    }

    /**
     * 健康卡余额查询
     */
    private void queryHealthCard(String cardNo1) {
        JsonObject reqParam = new JsonObject();
        reqParam.put("YHBH", app.constants.userId);
        // The request carries only the user id; the KYYE field of the reply becomes the balance in
        // onSuccess.
        WalletApi.invokeR1006_0006_01(activity, reqParam, new ActionResponseHandler(this, "queryHealthCard"));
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
    public void onSuccess(JsonObject rsp, String action) {
        if ("unbindHealthCard".equals(action)) {
            showShortToast("解绑成功");
            // Raises the shared needsRefresh flag on app.constants before closing.
            app.constants.needsRefresh = true;
            finish();
        } else if ("getAccountInfo".equals(action)) {
            // Only the first entry of ZHXX.HEALTHYCARD is used; with a null or empty array,
            // nothing on screen changes.
            JsonArray hcArray = rsp.getJsonObject("ZHXX").getJsonArray("HEALTHYCARD");
            if (hcArray != null && hcArray.length() > 0) {
                AccountsInfoVo account = new AccountsInfoVo(0, "健康卡");
                account.setHealthcard(hcArray.getJsonObject(0));
                // The balance request does not use the number, so it can go out before cardNo is
                // set; refreshView then shows the number while the balance waits for the reply.
                queryHealthCard(account.getAccountNo());
                cardNo = account.getAccountNo();
                refreshView();
            }
        } else {
            // The remaining action is queryHealthCard, the only other request this class sends.
            balance = rsp.getLong("KYYE");
            refreshView();
        }
    }

    @Override
    public void onFailure(JsonObject err, String action) {
        // Any failed request, whatever its action, shows the server's message in a dialog.
        CustomDialog.showMessage(activity, err.getString("message"));
    }

    @Override
    public void onResponse(String action) {
        showShortToast(R.string.cancel);
    }

    /**
     * Carries the card number and balance, so the screen can skip the account-info request.
     */
    public static void startWithBalance(Activity activity, String cardNo, long balance) {
        Intent intent = new Intent(activity, HealthCardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("cardNo", cardNo);
        bundle.putLong("balance", balance);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Starts with no extras, so setUpViews loads the account info itself.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, HealthCardActivity.class);
        context.startActivity(intent);
    }

}
