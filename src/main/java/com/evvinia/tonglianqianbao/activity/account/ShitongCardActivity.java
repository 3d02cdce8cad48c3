/*
 * Shows one card's number, state, validity date and balance, and lets the user open its
 * transaction details or unbind it. The card data comes from Intent extras, as written by launch
 * or by the details forwarding. With no extras it comes from two chained wallet requests instead:
 * the account lookup supplies the first STCARD entry, whose number drives the card query, whose
 * first WBKLB entry fills the fields. Every request reports to onSuccess, which tells them apart
 * by the action name given to each ActionResponseHandler. showCardInfo must only run once the card
 * fields are set, because it formats them directly.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.app.Activity;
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
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.list.AccountsInfoVo;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CardNumberFormatter;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 事通卡详情
 */
public class ShitongCardActivity extends BaseActivity implements
        View.OnClickListener, ApiCallback {

    private long cardId;
    /**
     * Holds the raw numeric state code until showCardInfo runs, then the display text it maps to;
     * non-numeric values are kept unchanged.
     */
    private String cardState;
    /**
     * Balance in fen as passed to MoneyFormat.fenToYuan; -2 means show a placeholder. Stays null
     * on the fetch path until the card query succeeds.
     */
    private Long cardBalance;
    private String cardNo;
    private String validDate;

    private AipApplication aipApplication;
    private TextView cardIdView = null, stateView, validityView = null,
            balanceView = null;
    private RelativeLayout rechargeLayout = null;
    private ImageView deleteButton;
    private AccountsInfoVo accountsInfo = null;

    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_shitongcard, 3);
    }

    @Override
    public void setUpViews() {
        getTitlebarView().setTitle(R.string.shitongcard_title);
        aipApplication = (AipApplication) getApplication();

        Button btnRight = getTitlebarView().getRightBtn();
        // Resizes the title bar's right button to wrap its text and fill the bar height before it
        // is labelled and shown.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnRight.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        btnRight.setText("明细");
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setOnClickListener(this);

        // Extras present means the caller already has the data, so it is shown at once. Otherwise
        // both wallet requests run first. A missing extra reads as 0 or null.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            cardId = bundle.getLong("id");
            cardState = bundle.getString("isBlocking");
            cardBalance = bundle.getLong("balance");
            cardNo = bundle.getString("cardNo");
            validDate = bundle.getString("validDate");
            showCardInfo();
        } else {
            loadAccountInfo();
        }
    }

    private void showCardInfo() {
        // Views are looked up here, not in setUpViews, so they are bound only once data exists on
        // either path.
        cardIdView = findViewById(R.id.ime_shitong_card_id);
        stateView = findViewById(R.id.tv_shitong_card_state);
        validityView = findViewById(R.id.ime_shitong_card_validity);
        balanceView = findViewById(R.id.ime_shitong_card_balance);
        rechargeLayout = findViewById(R.id.shitong_card_recharge);
        rechargeLayout.setOnClickListener(this);

        deleteButton = findViewById(R.id.del_btn);
        deleteButton.setOnClickListener(this);

        // Map the numeric state code to its display text; non-numeric states are shown as is
        try {
            // Examples: "2" becomes 冻结, "5" stays "5". A null or non-numeric state makes parseInt
            // throw, which is caught so the value is shown as it is.
            switch (Integer.parseInt(this.cardState)) {
                case 0:
                    cardState = "正常";
                    break;
                case 1:
                    cardState = "挂失";
                    break;
                case 2:
                    cardState = "冻结";
                    break;
                case 3:
                    cardState = "作废";
                    break;
                default:
                    break;
            }
        } catch (Exception e) {

        }
        cardIdView.setText(CardNumberFormatter.formatWithSpaces(cardNo));
        stateView.setText(this.cardState == null ? "" : this.cardState);
        validityView.setText(DateTimeUtils.convertCompactDate(
                DateTimeUtils.DATE_PATTERN, validDate));
        // -2 displays "-.--" instead of an amount. Any other value is converted from fen as a
        // string.
        if (cardBalance == -2) {
            balanceView.setText("-.--");
        } else {
            balanceView.setText(MoneyFormat.fenToYuan("" + cardBalance));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right:
                // Only null on the fetch path before the card query completes, so the details
                // button does nothing until then.
                if (cardBalance == null) {
                    break;
                }
                Bundle param = new Bundle();
                param.putLong("id", cardId);
                // After showCardInfo this is the mapped display text, not the numeric code, so the
                // details screen receives that.
                param.putString("isBlocking", cardState);
                param.putString("cardNo", cardNo);
                param.putLong("balance", cardBalance);
                param.putString("validDate", validDate);
                startActivity4(ShitongCardTransActivity.class, param, false);
                break;
            case R.id.shitong_card_recharge:
                showShortToast("充值暂未开放，敬请期待");
                break;
            case R.id.del_btn:
                // The card is unbound only when the right (确认) button is pressed; 取消 just closes
                // the dialog.
                new CustomDialog(activity).showDoubleButtonWithTitles("",
                        "", "您将删除该事通卡，请确认", "取消", "确认",
                        new CustomDialog.DoubleButtonListener() {
                            @Override
                            public void onRightBtnListener() {
                                unbindCard();
                            }

                            @Override
                            public void onLeftBtnListener() {
                            }
                        });
                break;
        }
    }

    private void loadAccountInfo() {
        JsonObject object = new JsonObject();
        object.put("YHBH", aipApplication.constants.userId);
        // The "getAccountInfo" name routes this response to the first branch of onSuccess.
        WalletApi.invokeR1006_0003_01(activity, object, new ActionResponseHandler(
                this, "getAccountInfo"));
    }

    private void queryStCard(String trip_account_no) {
        JsonObject object = new JsonObject();
        object.put("YHBH", aipApplication.constants.userId);
        // STKH carries the card number taken from the first STCARD entry of the account response.
        object.put("STKH", trip_account_no);
        WalletApi.invokeR1006_0006_21(activity, object, new ActionResponseHandler(
                this, "querySTCard"));
    }

    private void unbindCard() {
        JsonObject object = new JsonObject();
        object.put("YHBH", aipApplication.constants.userId);
        object.put("BKLX", 13);
        object.put("KAHA", cardNo);
        // A successful response is handled by the "unbindStCard" branch, which closes this screen.
        WalletApi.invokeR1006_0002_03(activity, object, new ActionResponseHandler(
                this, "unbindStCard"));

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
    public void onSuccess(JsonObject result, String asyncActionName) {
        // Account lookup: a missing ZHXX object or an empty STCARD array closes the screen with a
        // not-bound message.
        if ("getAccountInfo".equals(asyncActionName)) {
            JsonObject account = result.getJsonObject("ZHXX");
            if (account == null) {
                this.finish();
                showShortToast("未绑定事通卡");
            } else {
                JsonArray jsonArray = account.getJsonArray("STCARD");
                if (jsonArray == null || jsonArray.length() <= 0) {
                    this.finish();
                    showShortToast("未绑定事通卡");
                } else {
                    // Only the first bound card is used; its number feeds queryStCard, whose reply
                    // is handled below.
                    accountsInfo = new AccountsInfoVo(0, "事通卡");
                    accountsInfo.setShitongcard(jsonArray.getJsonObject(0));
                    this.queryStCard(accountsInfo.getAccountNo());
                }
            }
        } else if ("querySTCard".equals(asyncActionName)) {
            // An empty card list closes the screen the same way as a missing account.
            JsonArray jsonArray = result.getJsonArray("WBKLB");
            if (jsonArray == null || jsonArray.length() <= 0) {
                this.finish();
                showShortToast("未绑定事通卡");
                return;
            }
            accountsInfo.setShitongcardAmount(jsonArray.getJsonObject(0));
            cardId = accountsInfo.getId();
            // Turned into a string so showCardInfo can parse it back into a state code.
            cardState = accountsInfo.getAccountState() + "";
            // The shown balance is available money: for example an amount of 5000 with 1200 frozen
            // gives 3800.
            cardBalance = accountsInfo.getAmount()
                    - accountsInfo.getFreezeAmount();
            cardNo = accountsInfo.getAccountNo();
            validDate = accountsInfo.getValidDate();
            showCardInfo();
        } else if ("unbindStCard".equals(asyncActionName)) {
            showShortToast("解绑成功");
            // Sets the shared refresh flag on the application constants before closing.
            aipApplication.constants.needsRefresh = true;
            this.finish();
        }
    }

    @Override
    public void onFailure(JsonObject error, String asyncActionName) {
        // Every failed request shows the server's message in a dialog and leaves the screen open.
        CustomDialog.showMessage(activity, error.getString("message"));
    }

    @Override
    public void onResponse(String asyncActionName) {
        showShortToast(R.string.cancel);
    }

    /**
     * Writes the same extra keys setUpViews reads. The primitive balance lets a caller pass -2 for
     * the placeholder.
     */
    public static void launch(Activity from, long id, String state, String cardNo,
                              long balance, String validDate) {
        Intent intent = new Intent(from, ShitongCardActivity.class);
        Bundle param = new Bundle();
        param.putLong("id", id);
        param.putString("isBlocking", state);
        param.putString("cardNo", cardNo);
        param.putLong("balance", balance);
        param.putString("validDate", validDate);
        intent.putExtras(param);
        from.startActivity(intent);
    }
}
