/*
 * Shows the result of a finished transfer, using the extras that the static start method puts into
 * the launching intent. setUpViews reads transType. A value of 1 shows the masked payee name and
 * masked phone. Any other value shows the bank name and card number, plus a fee line when a fee
 * applies. The back button only closes the screen.
 */
package com.evvinia.tonglianqianbao.activity.trans;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.util.CardNumberFormatter;
import com.evvinia.tonglianqianbao.util.MaskUtil;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.evvinia.tonglianqianbao.util.PhoneUtil;

/**
 * 付款成功页面
 */
public class TransAccountResultActivity extends BaseActivity implements View.OnClickListener {

    private TextView stateText;
    private TextView nameText;
    private TextView accountText;
    private TextView amountText;
    private TextView timeText;
    private Button backButton;
    private TextView feeText;

    /**
     * The views that setUpViews looks up all come from this layout.
     */
    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_trans_account_result, 3);
    }

    @Override
    public void setUpViews() {
        getTitlebarView().setTitle("转账结果");
        stateText = findViewById(R.id.tv_trans_state);
        nameText = findViewById(R.id.tv_trans_name);
        accountText = findViewById(R.id.tv_account);
        amountText = findViewById(R.id.tv_amount);
        timeText = findViewById(R.id.tv_time);
        backButton = findViewById(R.id.btn_back);
        feeText = findViewById(R.id.tv_free);
        backButton.setOnClickListener(this);

        // With no intent there are no extras to show, so the screen closes and returns before any
        // extra is read.
        Intent data = getIntent();
        if (data == null) {
            finish();
            return;
        }
        // A missing transType reads as 0 and falls into the bank-card branch, because only an
        // exact 1 selects the account display.
        int transType = data.getIntExtra("transType", 0);
        if (transType == 1) {
            stateText.setText(getResources().getString(R.string.trans_toaccount_success));
            nameText.setText(MaskUtil.maskAllButLast(data.getStringExtra("name")));
            accountText.setText(PhoneUtil.maskPhone(data.getStringExtra("accountNo")));
            // The long is joined into a decimal string because fenToYuan takes a String; with no
            // amount extra the default 0 is formatted.
            amountText.setText(MoneyFormat.fenToYuan("" + data.getLongExtra("amount", 0)) + "元");
            timeText.setText("即时到账");
        } else {
            stateText.setText(getResources().getString(R.string.trans_tocard_success));
            nameText.setText(MaskUtil.maskAllButLast(data.getStringExtra("name")));
            // removeSpaces is applied to the account number, so a card number stored with grouping
            // spaces is shown without them after the bank name.
            accountText.setText(data.getStringExtra("bankName") + " 尾号" + CardNumberFormatter.removeSpaces(data.getStringExtra("accountNo")));
            amountText.setText(MoneyFormat.fenToYuan("" + data.getLongExtra("amount", 0)) + "元");
            // The fee text is set only for a positive fee; with zero or no fee the TextView keeps
            // what the layout gives it.
            if (data.getLongExtra("fee", 0) > 0) {
                feeText.setText("(手续费 " + MoneyFormat.fenToYuan("" + data.getLongExtra("fee", 0)) + "元)");
            }
            timeText.setText("即时到账");
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    /**
     * These keys must match the ones setUpViews reads. The boxed Long amount and fee match
     * putExtra(String, Serializable), and getLongExtra still reads them back as longs.
     */
    public static void start(Context context, int tansType, Long amount, Long fee, String name, String bankName, String accountNo, String mustArriveTimeName) {
        Intent intent = new Intent(context, TransAccountResultActivity.class);
        intent.putExtra("transType", tansType);
        intent.putExtra("amount", amount);
        intent.putExtra("fee", fee);
        intent.putExtra("name", name);
        intent.putExtra("bankName", bankName);
        intent.putExtra("accountNo", accountNo);
        intent.putExtra("transMode", mustArriveTimeName);
        context.startActivity(intent);
    }
}
