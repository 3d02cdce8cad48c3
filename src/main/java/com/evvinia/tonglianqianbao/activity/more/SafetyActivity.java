/*
 * Security-center menu: it shows the last login time and routes taps on its four rows to real-name
 * verification, the login log, login settings and the loss-report screen. Real-name state comes
 * from the application's shared constants and is read both when the views are set up and again on
 * each tap.
 */
package com.evvinia.tonglianqianbao.activity.more;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.SafetyRealActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;

public class SafetyActivity extends BaseActivity implements View.OnClickListener {
	private AipApplication app;
	private RelativeLayout realRLayout = null;
	private RelativeLayout loginLogRLayout = null;
	private RelativeLayout loginSetRLayout = null;
	private RelativeLayout lossRLayout = null;
	private TextView loginTimeLabel = null;

	@Override
	public void initContentView() {
		// 设置Activity视图
		this.setContentViewWithTitlebar(R.layout.activity_safety, 3);
	}

	@Override
	public void setUpViews() {
		// 设置标题
		this.getTitlebarView().setTitle(R.string.safety_title);
		app = (AipApplication)getApplication();
		realRLayout = this.findViewById(R.id.safety_001);
		loginLogRLayout = this.findViewById(R.id.SETT0005);
		loginSetRLayout = this.findViewById(R.id.safety_003);
		lossRLayout = this.findViewById(R.id.safety_004);
		loginTimeLabel = this.findViewById(R.id.safety_label_002);
		// 设置监听
		realRLayout.setOnClickListener(this);
		loginLogRLayout.setOnClickListener(this);
		loginSetRLayout.setOnClickListener(this);
		lossRLayout.setOnClickListener(this);
		//显示日期格式化
		loginTimeLabel.setText("最后一次登录:"+DateTimeUtils.convertCompactDate(DateTimeUtils.DATE_TIME_PATTERN, app.constants.lastLoginTime));
		// Only unverified users get the real-name row made visible; for verified users its
		// visibility is not changed here.
		if(!app.constants.realNameVerified){
			realRLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.safety_001) {
			// Checked again on tap, so a user verified since setUpViews gets a toast instead of
			// the verification screen.
			if(app.constants.realNameVerified){
				showShortToast("您已经是实名认证用户了");
			}else{
				// 跳转至实名认证
				startActivity2(SafetyRealActivity.class);
			}
		}else if(v.getId() == R.id.SETT0005){
			// 跳转至登录日志
			startActivity2(SafetyLoginLogActivity.class);
		}else if(v.getId() == R.id.safety_003){
			// 跳转至登录设置
			startActivity2(SafetyLoginActivity.class);
		}else if (v.getId() == R.id.safety_004) {
			// 跳转至挂失、解挂
			startActivity2(SafetyLossActivity.class);
		}
	}
}
