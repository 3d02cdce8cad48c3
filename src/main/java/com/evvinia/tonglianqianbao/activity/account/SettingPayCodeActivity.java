/*
 * Offers pay-password and gesture-password setup, either right after registration or from
 * settings. The "fromPage" extra chooses the title. The right title button is relabelled as skip
 * and goes to HomeActivity. The pay-code row is disabled once a pay code is set. onBackPressed is
 * overridden as empty, so the back key and the left title button do nothing, and the user leaves
 * only through skip or one of the rows.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.base.HomeActivity;
import com.evvinia.tonglianqianbao.activity.gesturelock.SetPasswordActivity;
import com.evvinia.tonglianqianbao.activity.more.SetPayPasswordActivity;

/**
 * 
 * View:设置付款码
 */
public class SettingPayCodeActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout payCodeLayout,gestureLayout;
	private ImageView arrowIcon;
	private AipApplication app;

	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_setting_paycode, 3);
	}

	@Override
	public void setUpViews() {
		app = (AipApplication) getApplication();
		Bundle bundle = this.getIntent().getExtras();
		// getExtras() must be non-null here. Only the exact value "RegisterActivity" picks the
		// registration-success title.
		String fromPage = bundle.getString("fromPage");
		if ("RegisterActivity".equals(fromPage)) {
			getTitlebarView().setTitle(R.string.register_success);
		} else {
			getTitlebarView().setTitle(R.string.safety_setting_title);
		}

		getTitlebarView().getLeftBtn().setOnClickListener(this);
		Button rightBtn = getTitlebarView().getRightBtn();
		RelativeLayout.LayoutParams btnLayoutParams = (RelativeLayout.LayoutParams) rightBtn.getLayoutParams();
		// Switching the width to wrap content lets the right button size itself to the skip text.
		btnLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		rightBtn.setText(getResources().getString(R.string.skip_title));
		rightBtn.setOnClickListener(this);
		payCodeLayout = findViewById(R.id.rl_set_paycode);
		payCodeLayout.setOnClickListener(this);

		gestureLayout = findViewById(R.id.rl_set_gesture);
		gestureLayout.setOnClickListener(this);
		arrowIcon = findViewById(R.id.iv_arrow_paycode);
		if (app.constants.payCodeOpened) {
			// 已设置支付密码
			arrowIcon.setImageResource(R.drawable.register_icon_cheeck);
			// This runs after setOnClickListener, which marks the view clickable, so this later
			// false is what takes effect and taps on the row are ignored.
			payCodeLayout.setClickable(false);
		} else {
			// 未设置支付密码
			arrowIcon.setImageResource(R.drawable.item_img);
			payCodeLayout.setClickable(true);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 标题左侧返回点击事件
		case R.id.btn_left:
			// Because the onBackPressed override is empty, this call has no effect.
			onBackPressed();
			break;
		// 跳过
		case R.id.btn_right:
			startActivity3(HomeActivity.class,true);
			break;
		// 设置支付密码
		case R.id.rl_set_paycode:
			startActivity3(SetPayPasswordActivity.class,true);
			break;
		// 设置手势密码
		case R.id.rl_set_gesture:
			startActivity3(SetPasswordActivity.class,false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// 拦截返回键
	}
}
