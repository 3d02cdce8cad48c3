/*
 * Lets the user pick one of two recharge amounts, pay for it, and have the paid order checked.
 * Channels load when the view is ready, and the presenter then enables the amount options through
 * updateButtonStates or disables them. Next passes selectedAmount to the presenter, which can call
 * startPayment. The payment screen answers in onActivityResult under request code 0x0012, and that
 * order id goes to checkOrder. The outcome ends on the result page through showRechargeSuccess or
 * showRechargeResult, and both close this activity.
 */
package com.evvinia.tonglianqianbao.band.ui.card;

import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.band.sdk.traffic.card.model.CardChannel;
import cn.band.sdk.traffic.card.recharge.RechargeResult;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.band.ui.base.BaseMVPActivity;
import com.evvinia.tonglianqianbao.band.ui.base.BasePresenter;
import com.evvinia.tonglianqianbao.pay.PayCombinationActivity;
import com.dratania.ofa.utils.json.JSONException;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.List;

/**
 * 充值
 */
public class RechargeCardActivity extends BaseMVPActivity
        implements View.OnClickListener, RechargeContract.View {

    private RadioGroup valueGroup;
    private RadioButton radio100;
    private RadioButton radio200;
    private TextView descText;
    private Button nextButton;
    /**
     * -1 means no amount has been chosen; it is passed unchanged to submitRecharge if Next is
     * tapped before a radio button is checked.
     */
    private long selectedAmount = -1L;

    /**
     * Sizes characters start to end-1 at 90 px and the rest at 45 px, since AbsoluteSizeSpan(int)
     * is in pixels; with 0 and 3 on a five-character label, characters 0 to 2 are large and 3 to 4
     * small. Empty text comes back unstyled, and end must not exceed the text length.
     */
    public SpannableString styleAmountText(CharSequence text, int start, int end) {
        SpannableString spannableString = new SpannableString(text);
        if (!TextUtils.isEmpty(text)) {
            spannableString.setSpan(new AbsoluteSizeSpan(90), start, end, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(45), end, text.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_card_recharge;
    }

    @Override
    protected void initView() {
        valueGroup = findView(R.id.recharge_group_value);
        radio100 = findView(R.id.recharge_radio_100);
        radio200 = findView(R.id.recharge_radio_200);
        descText = findView(R.id.recharge_text_desc);
        nextButton = findView(R.id.recharge_btn_next);

        // End index 3 makes the first three characters of each label the large part.
        radio100.setText(styleAmountText(radio100.getText(), 0, 3));
        radio200.setText(styleAmountText(radio200.getText(), 0, 3));

        descText.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        valueGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == radio100.getId()) {
                    // The two options store 10000 and 20000, and this same value is the amount
                    // later sent to the payment screen.
                    selectedAmount = 10000L;
                } else if (checkedId == radio200.getId()) {
                    selectedAmount = 20000L;
                }
            }
        });
    }

    @Override
    protected void initData() {
        setTopTitle(getString(R.string.title_card_recharge));
    }

    @Override
    protected void onViewReady() {
        ((RechargeContract.Presenter) presenter).loadChannels();

    }

    protected BasePresenter newPresenter() {
        return createPresenter();
    }

    protected RechargeContract.Presenter createPresenter() {
        return new RechargeContract.Presenter(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.recharge_text_desc) {
            goTo(ServiceDescActivity.class);
        } else if (v.getId() == R.id.recharge_btn_next) {
            ((RechargeContract.Presenter) presenter).submitRecharge(selectedAmount);
        }
    }

    @Override
    public void updateButtonStates(List<CardChannel> channels, int balanceAmount) {
        // Only channels with status 1 and type 1 count, and this loop only enables options, never
        // disables them. For example, amount 300 with balance 70000 enables both. Amount 150 with
        // balance 85000 enables only the first. Amount 300 with balance 85000 fails the first
        // test, because 85000 is not below 80000, and falls through to enable only the first.
        for (CardChannel channel : channels) {
            if (channel.getStatus() == 1 && channel.getType() == 1) {
                if (channel.getAmount() > 200 && balanceAmount < 80000) {
                    radio100.setEnabled(true);
                    radio200.setEnabled(true);
                } else if (channel.getAmount() > 100 && balanceAmount < 90000) {
                    radio100.setEnabled(true);
                }
            }
        }
    }

    @Override
    public void disableAmountOptions() {
        radio100.setEnabled(false);
        radio200.setEnabled(false);
    }

    @Override
    public void showRechargeSuccess() {
        // RechargeResulteActivity reads this flag, and finish removes this page so Back does not
        // return to a completed recharge.
        Intent intent = new Intent(RechargeCardActivity.this, RechargeResulteActivity.class);
        intent.putExtra("is_recharge_succeed", true);
        startActivity(intent);

        finish();
    }

    @Override
    public void showRechargeResult(RechargeResult.Failure result) {
        Intent intent = new Intent(RechargeCardActivity.this, RechargeResulteActivity.class);
        intent.putExtra("is_recharge_succeed", false);
        // Sends code 0x0011 (17) when a failure object is given and 0x0010 (16) when it is null;
        // the result page maps these two codes to different messages.
        if (result != null) {
            intent.putExtra("recharge_fail_reason", 0x0011);
        } else {
            intent.putExtra("recharge_fail_reason", 0x0010);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void startPayment(String orderId, String orderDesc) {
        // 0x0012 is the request code matched in onActivityResult, and selectedAmount is the amount
        // charged.
        PayCombinationActivity.startPayForResult(this, "2", orderId, "01", "0101", selectedAmount, "", orderDesc, 0x0012);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other case, such as a cancelled payment, a different request code or missing data,
        // shows the failure toast and closes the page.
        if (resultCode == RESULT_OK && requestCode == 0x0012 && data != null) {
            try {
                // The payment result is a JSON string in the msg extra, and its DDBH field holds
                // the order id. An empty id skips the check and leaves the page open, and a parse
                // failure is only printed.
                JsonObject my = new JsonObject(data.getStringExtra("msg"));
                String orderId = my.getString("DDBH");
                if (!TextUtils.isEmpty(orderId)) {
                    ((RechargeContract.Presenter) presenter).checkOrder(orderId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            //显示支付失败或取消提示
            showToast("支付失败");
            finish();
        }
    }
}
