/*
 * Shows a static layout with the title set to the cloud_auth_title string; the class makes no
 * requests and handles no input.
 */
package com.evvinia.tonglianqianbao.activity.account;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;

/**
 * 用户数字证书管理 -- 删除
 * 
 */
public class CloudAuthDelActivity extends BaseActivity {

	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_cloud_auth_del, 3);
	}

	@Override
	public void setUpViews() {
		getTitlebarView().setTitle(R.string.cloud_auth_title);
	}
}
