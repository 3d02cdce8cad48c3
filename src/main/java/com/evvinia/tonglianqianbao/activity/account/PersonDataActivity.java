/*
 * Settings screen that opens the pay-code, password, security, real-name and SETT0010 entry
 * screens, shows the current real-name level and handles logout. onResume refreshes the level text
 * from app.constants each time the screen returns. Logout asks for confirmation and calls
 * WalletApi.logoutMember. On success, or on failure with error code c1013, endLocalSession clears
 * the push alias and tags, the stored login data and the saved password, then restarts at
 * LoginActivity in a fresh task.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.authentication.MyAuthenticationRevisionActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.base.HomeActivity;
import com.evvinia.tonglianqianbao.activity.more.PasswordSettingActivity;
import com.evvinia.tonglianqianbao.activity.more.SafetyActivity;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 个人信息页面
 *
 */
public class PersonDataActivity extends BaseActivity implements View.OnClickListener,
		ApiCallback {
	
	/** 退出按钮 */
	private Button exitButton = null;
	/** 付款码设置 */
	private RelativeLayout payCodeLayout = null;
	/** 密码设置 */
	private RelativeLayout passwordLayout = null;
	/** 安全中心 */
	private RelativeLayout safetyLayout = null;
	/** 实名认证 */
	private RelativeLayout realNameLayout;
	/** AbleEvvinia 入口 */
	private RelativeLayout evviniaLayout;
	/** 实名认证状态 */
	private TextView realNameText;
	private AipApplication app;

	@Override
	public void initContentView() {
		// The views that setUpViews looks up come from this layout.
		setContentViewWithTitlebar(R.layout.activity_person_data, 3);
	}

	@Override
	public void setUpViews() {
		getTitlebarView().setTitle("设置");
		app=(AipApplication) getApplication();
		realNameLayout= findViewById(R.id.rl_account_real_name);
		realNameText= findViewById(R.id.tv_account_real_name);
		// SETT0010 is the AbleEvvinia entry, SETT0011 pay-code settings and SETT0003 password
		// settings.
		evviniaLayout= findViewById(R.id.SETT0010);
		exitButton = findViewById(R.id.exit_btn);
		realNameLayout.setOnClickListener(this);
		evviniaLayout.setOnClickListener(this);
		exitButton.setOnClickListener(this);
		
		payCodeLayout = findViewById(R.id.SETT0011);
		passwordLayout = findViewById(R.id.SETT0003);
		safetyLayout = findViewById(R.id.cloud_setting_004);
		
		payCodeLayout.setOnClickListener(this);
		passwordLayout.setOnClickListener(this);
		safetyLayout.setOnClickListener(this);
		
	}
	
	@Override
	protected void onResume() {
		// Looks up a display name for the shared authLevel. When the lookup gives nothing usable,
		// the none string is shown instead.
		String realName=AppConstants.authLevelNames.get(app.constants.authLevel);
		if(ObjectUtils.isEmpty(realName)){
			realNameText.setText(getString(R.string.safety_real_name_none));
		}else{
			realNameText.setText(realName);
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.SETT0003:
			startActivity2(PasswordSettingActivity.class);
			break;
			
		case R.id.exit_btn:
			CustomDialog customDialog = new CustomDialog(activity);
			// Only the right button starts the logout request. The left callback does nothing
			// here.
			customDialog.showDoubleButtonWithTitles("", "", "确认要退出登录吗", "取消", "确定", new CustomDialog.DoubleButtonListener() {
				
				@Override
				public void onRightBtnListener() {
					// PersonDataActivity.this is needed because this inside the listener is the
					// anonymous class. The response is tagged doLogout, but the callbacks below
					// never read the tag.
					WalletApi.logoutMember(activity,new ActionResponseHandler(PersonDataActivity.this,"doLogout"));
				}
				
				@Override
				public void onLeftBtnListener() {
				}
			});
			break;
			
		case R.id.SETT0011:
			startActivity2(PayCodeSettingActivity.class);
			break;
			
		case R.id.cloud_setting_004:
			startActivity2(SafetyActivity.class);
			break;
		case R.id.rl_account_real_name:
			startActivity2(MyAuthenticationRevisionActivity.class);
			break;
		case R.id.SETT0010:
			startActivity2(AbleEvviniaActivity.class);
			break;
		default:
			break;
		}

	}

	@Override
	public void onRequestStart() {
		showLoadingDialog();
	}

	@Override
	public void onRequestFinish() {
		dismissLoadingDialog();

	}

	@Override
	public void onSuccess(JsonObject response, String action) {
		// logoutMember is the only request this screen sends, so any success ends the local
		// session without checking the action.
		endLocalSession();
	}

	@Override
	public void onFailure(JsonObject response, String action) {
		// Error code c1013 is treated like a successful logout and still clears the local session.
		// Any other failure shows the server message and leaves the user logged in.
		if ("c1013".equals(response.getString("errorCode"))) {
			endLocalSession();
		} else {
			CustomDialog.showMessage(activity, response.getString("message"));
		}
	}

	@Override
	public void onResponse(String action) {
		showShortToast(R.string.cancel);
	}
	
	private void endLocalSession() {
		// Clears the JPush alias and tags tied to this login, then the stored login info and the
		// saved password preference.
		JPushInterface.deleteAlias(getApplicationContext(), 0);
		JPushInterface.cleanTags(getApplicationContext(), 1);
		app.constants.clearLoginInfo();
		CommonUtils.setPrefString(activity,"password", "");
		Intent intent = new Intent();
		intent.setClass(activity, LoginActivity.class);
		intent.putExtra("fromActivity", PersonDataActivity.class.getSimpleName());
		intent.putExtra("toActivity", HomeActivity.class.getName());
		// NEW_TASK together with CLEAR_TASK empties the current task, so Back from LoginActivity
		// cannot return to these screens. The extras carry this class's simple name and
		// HomeActivity's full name.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent); // 跳到登录界面
	}

}
