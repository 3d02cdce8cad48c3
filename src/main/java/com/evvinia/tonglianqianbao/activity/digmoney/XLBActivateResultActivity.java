/*
 * Shows the result screen after activation: the help text opens agreement page 10018, the button
 * closes the screen, and the hardware back key is consumed so that the button is the only way out.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AgreementH5Activity;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;

/**
 * 激活结果页面
 */
public class XLBActivateResultActivity extends BaseActivity implements View.OnClickListener {

    private Button scanBonusButton;
    private TextView helpCenterText;

    @Override
    public void initContentView() {
        // 设置界面布局
        setContentViewWithTitlebar(R.layout.activity_xzb_action_result,
                3);
    }

    @Override
    public void setUpViews() {
        getTitlebarView().setTitle("上海银行理财");
        scanBonusButton = findViewById(R.id.btn_scan_bonus);
        helpCenterText = findViewById(R.id.tv_help_center);

        scanBonusButton.setOnClickListener(this);
        helpCenterText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_help_center://帮助中心
                AgreementH5Activity.startAgreement(activity, 10018);
                break;
            case R.id.btn_scan_bonus:
                finish();
                break;
        }
    }

    /**
     * Returning true consumes the back key, so it neither finishes nor passes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
