/*
 * Login-notification toggle. It reads the "sign_on_notification" preference as a string, mirrors
 * it in isOn and in the switch icon, and on each tap flips the icon, the flag and the stored value
 * together.
 */
package com.evvinia.tonglianqianbao.activity.more;

import android.view.View;
import android.widget.ImageView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.util.CommonUtils;

/**
 * 安全中心>登录设置
 */
public class SafetyLoginActivity extends BaseActivity implements View.OnClickListener{
	//开关图标
	private ImageView icon_switch_image = null;
	// 是否开启
    private boolean isOn = true;
	
	@Override
	public void initContentView() {
		// 设置Activity视图
		setContentViewWithTitlebar(R.layout.activity_safety_login, 3);
	}

	@Override
	public void setUpViews() {
		// 设置标题
		this.getTitlebarView().setTitle(R.string.safety_login_title);
		icon_switch_image = findViewById(R.id.safety_login_001);
		// 设置监听
		icon_switch_image.setOnClickListener(this);
		//读取变量设置图标
		if ("true".equals(CommonUtils.getPrefString(getApplicationContext(), "sign_on_notification"))) {
			icon_switch_image.setImageResource(R.drawable.safe_icon_off);
			isOn = true;
		} else {
			icon_switch_image.setImageResource(R.drawable.safe_icon_on);
			isOn = false;
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.safety_login_001){
			// 切换开关状态并保存
			if (isOn) {
				icon_switch_image.setImageResource(R.drawable.safe_icon_on);
				isOn = false;
				CommonUtils.setPrefString(getApplicationContext(), "sign_on_notification", "false");
			} else {
				icon_switch_image.setImageResource(R.drawable.safe_icon_off);
				isOn = true;
				CommonUtils.setPrefString(getApplicationContext(), "sign_on_notification", "true");
			}
		}
	}
	
}
