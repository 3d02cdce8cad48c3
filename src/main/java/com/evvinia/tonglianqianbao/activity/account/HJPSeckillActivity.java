/*
 * Activity whose view setup and content-view hooks are both empty, so it builds no views.
 */
package com.evvinia.tonglianqianbao.activity.account;

import com.evvinia.tonglianqianbao.activity.base.BaseActivity;

/**
 * 描述: 秒杀页面.
 */
public class HJPSeckillActivity extends BaseActivity {

    @Override
    public void setUpViews() {

    }

    @Override
    public void initContentView() {

    }
}
