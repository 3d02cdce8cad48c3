/*
 * Activity whose two setup hooks are empty, so it sets no layout and binds no views.
 */
package com.evvinia.tonglianqianbao.activity.account;

import com.evvinia.tonglianqianbao.activity.base.BaseActivity;

/**
 * @Description: T+点余额明细
 */
public class TPointBalanceDetailActivity extends BaseActivity {
    @Override
    public void initContentView() {
    }

    @Override
    public void setUpViews() {

    }
}
