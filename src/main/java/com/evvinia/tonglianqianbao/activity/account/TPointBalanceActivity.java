/*
 * Shows a T+ point balance passed in through the starting intent, where -2 displays as "---". The
 * title bar's left button closes the screen, and its right button opens the merchant web page with
 * loading type 1004.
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
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.merchant.MerchantWebActivity;

public class TPointBalanceActivity extends BaseActivity implements View.OnClickListener {

    private long balance; // T+点余额
    private TextView balanceText; // 余额显示
    private Button rightButton; // 右侧按钮
    private ImageView gameEntry; // 游戏入口

    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_pingan_t, 3);
    }

    @Override
    public void setUpViews() {
        getTitlebarView().setTitle(R.string.t_point_title);
        // 返回按钮
        getTitlebarView().getLeftBtn().setOnClickListener(this);
        // 右侧说明按钮
        rightButton = getTitlebarView().getRightBtn();
        // The right button's layout params are edited in place so that it sizes to its text and
        // fills the bar's height.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rightButton.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.t_point_title_rightButton);
        rightButton.setOnClickListener(this);
        // T+点余额显示
        balanceText = findViewById(R.id.tv_tpoint_balance);
        // 游戏入口
        gameEntry = findViewById(R.id.iv_pingan_game_entrance);
        gameEntry.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        balance = bundle.getLong("Amount");
        // A balance of -2 is shown as "---" instead of a number.
        if (balance == -2) {
            balanceText.setText("---");
        } else {
            balanceText.setText("" + balance);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_right:
                Bundle mBundle = new Bundle();
                mBundle.putInt(MerchantWebActivity.EXTRA_LOADING_TYPE, 1004);
                startActivity4(MerchantWebActivity.class, mBundle, false);
                break;
        }
    }

    /**
     * Stores the balance under the "Amount" key that setUpViews reads back with getLong.
     */
    public static void start(Activity context, long balances) {
        Intent intent = new Intent(context, TPointBalanceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("Amount", balances);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
