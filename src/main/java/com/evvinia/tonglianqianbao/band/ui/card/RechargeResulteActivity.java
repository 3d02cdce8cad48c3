/*
 * Shows a success or failure icon and message chosen from the two extras that RechargeCardActivity
 * puts in its intent, with failure codes 16 and 17 selecting different texts.
 */
package com.evvinia.tonglianqianbao.band.ui.card;

import android.widget.ImageView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.band.ui.base.BaseActivity;

/**
 * 充值结果页面
 */
public class RechargeResulteActivity extends BaseActivity {

    private ImageView iconView;
    private TextView descText;

    private boolean isSucceed = false;
    private int failReason = 0x0010;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge_resulte;
    }

    @Override
    protected void initView() {
        iconView = findView(R.id.resulte_img_icon);
        descText = findView(R.id.resulte_text_desc);

        // Both fields are set only in initData, so this branch reflects the intent only if
        // initData runs before initView; otherwise the defaults show the failure icon with the
        // first failure text.
        if (isSucceed) {
            iconView.setImageResource(R.mipmap.img_paysucc);
            descText.setText(R.string.recharge_succeed);
        } else {
            iconView.setImageResource(R.mipmap.img_payfail);
            // 16 and 17 are the 0x0010 and 0x0011 codes, and any other code leaves the description
            // text from the layout.
            if (failReason == 16) {
                descText.setText(R.string.recharge_fail1);
            } else if (failReason == 17) {
                descText.setText(R.string.recharge_fail2);
            }
        }
    }

    @Override
    protected void initData() {
        setTopTitle(getString(R.string.title_recharge_resulte));
        isSucceed = getIntent().getBooleanExtra("is_recharge_succeed", false);
        failReason = getIntent().getIntExtra("recharge_fail_reason", 0x0010);
    }

}
