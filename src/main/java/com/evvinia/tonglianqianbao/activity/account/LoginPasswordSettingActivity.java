/*
 * An Android screen for changing the login password. setUpViews registers this activity as the
 * focus, click and callback listener for two password fields, their clear icons, an eye icon and a
 * submit button, and adds text watchers that switch icons as fields fill or empty. onClick checks
 * the input in a fixed order, encrypts both passwords with PinCrypto and sends them through
 * WalletApi under the action tag "changeLoginPwd". The response handler calls back into the
 * ApiCallback methods, which wrap the request in a loading dialog and, on success, show a dialog
 * whose button finishes the activity. The passwordVisible flag is shared by the click, text and
 * focus handlers so the eye icon matches how the new-password field is shown.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.util.KeyboardPopupHelper;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.dratania.ofa.httpclient.crypto.PinCrypto;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/** 
 *
 * 修改登录密码
 */
public class LoginPasswordSettingActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener,ApiCallback{

	private EditText oldPasswordInput = null;
	private EditText newPasswordInput = null;
	private ImageView passwordEyeIcon = null;
	private ImageView oldPasswordIcon = null;
	private ImageView clearOldIcon = null;
	private ImageView newPasswordIcon = null;
	private ImageView clearNewIcon = null;
	private RelativeLayout ruleLayout = null;
	private Button submitButton = null;
	/**
	 * Tracks whether the new password is shown as plain text; the text watcher and the focus
	 * handler read it to pick between the eyeon and eyeoff images.
	 */
	private boolean passwordVisible = false;
	/**
	 * Set in setUpViews by casting the Application; onClick reads the user id from its constants.
	 */
	private AipApplication aipApplication;
	
	@Override
	public void initContentView() {
		// 绑定视图
		this.setContentViewWithTitlebar(R.layout.activity_login_password_setting, 3);
	}
	


	@Override
	public void setUpViews() {
		// 初始化标题
		getTitlebarView().setTitle(
				R.string.login_password_setting_title);
		// 查找视图
		aipApplication = (AipApplication) getApplication();
		// Every view must be found here before the listener registrations below, which dereference
		// these fields.
		oldPasswordInput = this.findViewById(R.id.login_password_setting_01);
		newPasswordInput = this.findViewById(R.id.login_password_setting_02);
		ruleLayout = this.findViewById(R.id.login_password_setting_03);
		oldPasswordIcon = this.findViewById(R.id.icon_password_01);
		clearOldIcon = this.findViewById(R.id.clear_u);
		newPasswordIcon = this.findViewById(R.id.icon_password_02);
		clearNewIcon = this.findViewById(R.id.clear_p);
		passwordEyeIcon = this.findViewById(R.id.password_eyes);
		submitButton = this.findViewById(R.id.login_pwd_setting_btn);
		
		// 设置焦点改变监听
		oldPasswordInput.setOnFocusChangeListener(this);
		newPasswordInput.setOnFocusChangeListener(this);
		
		//清除按钮监听
		clearOldIcon.setOnClickListener(this);
		clearNewIcon.setOnClickListener(this);
		passwordEyeIcon.setOnClickListener(this);
		// 设置按钮监听
		submitButton.setOnClickListener(this);
		
		// 添加监听
		oldPasswordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon for the old password is visible only while that field holds text.
				if (ObjectUtils.isEmpty(s.toString())) {
					clearOldIcon.setVisibility(View.GONE);
				} else {
					// 显示清除按钮
					clearOldIcon.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// 添加监听
		newPasswordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// For the new-password field the clear icon and the eye icon are shown one at a
				// time: empty text shows the eye, with its image chosen from passwordVisible, and
				// any text shows the clear icon instead.
				if (ObjectUtils.isEmpty(s.toString())) {
					clearNewIcon.setVisibility(View.GONE);
					if (!passwordVisible) {
						passwordEyeIcon.setImageResource(R.drawable.register_icon_eyeoff);
					} else {
						passwordEyeIcon.setImageResource(R.drawable.register_icon_eyeon);
					}
					passwordEyeIcon.setVisibility(View.VISIBLE);
				} else {
					// 显示清除按钮
					clearNewIcon.setVisibility(View.VISIBLE);
					passwordEyeIcon.setVisibility(View.GONE);
				}
			}
		});
		
		// Opens the keyboard on the old-password field as soon as the screen is set up.
		KeyboardPopupHelper.showKeyboard(oldPasswordInput, activity);
	}
	
	@Override
	public void onClick(View v) {
		// 清除
		if (v.getId() == R.id.clear_u) {
			oldPasswordInput.setText("");
		}else if (v.getId() == R.id.clear_p) {
			newPasswordInput.setText("");
		}else if (v.getId() == R.id.password_eyes) {
			// 密码可见性
			if (!passwordVisible) {
				passwordVisible = true;
				passwordEyeIcon.setImageResource(R.drawable.register_icon_eyeon);
				newPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}else {
				passwordVisible = false;
				passwordEyeIcon.setImageResource(R.drawable.register_icon_eyeoff);
				newPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
		}else if (v.getId() == R.id.login_pwd_setting_btn) {
			// 获取密码
			final String oldPassword= CommonUtils.getTrimmedText(oldPasswordInput);
			final String newPassword= CommonUtils.getTrimmedText(newPasswordInput);
			if (ObjectUtils.isEmpty(oldPasswordInput.getText())) {
				showShortToast(getString(R.string.login_password_setting_error_01));
			}else if (ObjectUtils.isEmpty(newPasswordInput.getText())) {
				showShortToast(getString(R.string.login_password_setting_error_02));
			}else if (newPassword.length()<6) {
				showShortToast(getString(R.string.login_password_setting_error_04));
			}else if (!ObjectUtils.isValidPassword(newPassword)) {
				ruleLayout.setVisibility(View.VISIBLE);
				showShortToast(getString(R.string.login_password_setting_error_03));
			}else if (newPassword.equals(oldPassword)) {
				showShortToast(getString(R.string.login_password_setting_equals));
			}else {
				//提交修改
				ruleLayout.setVisibility(View.GONE);
				JsonObject params = new JsonObject();
				params.put("YHBH", aipApplication.constants.userId);
				String newEncryptType = "";
				try {
					// Element 0 of the result is the encryption type and element 1 the encrypted
					// text; the old password is encrypted with the type returned for the new one,
					// and that type is also passed to the API call.
					String[] pins = PinCrypto.encryptPin(newPassword, null);
					newEncryptType = pins[0];// 新加密方式
					params.put("XSMM", "_CKB_" + pins[1]);// 用户新密码
					params.put("YYMM", "_CKB_"
							+ PinCrypto.encryptPinWithKey(oldPassword, newEncryptType, null)[1]);// 用户原密码
				} catch (Exception e) {
					// On an exception the stack trace is printed and execution continues, so
					// newEncryptType can stay empty and the password entries may be missing from
					// params.
					e.printStackTrace();
				}
				params.put("MMLX", "1");// 密码类型：登录密码

				// The action tag given to the handler must match the string that onSuccess tests.
				WalletApi.invokeKeyedR1006_0001_02(activity,newEncryptType, params, new ActionResponseHandler(this, "changeLoginPwd"));
			}
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// 原密码输入框
		if (v.getId()==R.id.login_password_setting_01) {
			if (hasFocus) {
				oldPasswordIcon.setImageResource(R.drawable.com_icon_lockblue);
			}else{
				oldPasswordIcon.setImageResource(R.drawable.com_icon_lockgray);
			}
		}else if (v.getId()==R.id.login_password_setting_02) {
			if (hasFocus) {
				newPasswordIcon.setImageResource(R.drawable.com_icon_lockblue);
			}else{
				newPasswordIcon.setImageResource(R.drawable.com_icon_lockgray);
			}
			//密码输入框
			if (ObjectUtils.isEmpty(CommonUtils.getTrimmedText(newPasswordInput))&&!hasFocus) {
				passwordEyeIcon.setImageResource(R.drawable.register_icon_eyeoff_nor);
				passwordEyeIcon.setVisibility(View.VISIBLE);
			}else if (ObjectUtils.isEmpty(CommonUtils.getTrimmedText(newPasswordInput))&&hasFocus) {
				if (!passwordVisible) {
					passwordEyeIcon.setImageResource(R.drawable.register_icon_eyeoff);
				} else {
					passwordEyeIcon.setImageResource(R.drawable.register_icon_eyeon);
				}
				passwordEyeIcon.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onSuccess(JsonObject json, String action) {
		// 请求成功
		if ("changeLoginPwd".equals(action)) {
			// 提示对话框
			CustomDialog dialog = new CustomDialog(activity);
			// The activity finishes only when the dialog's button is pressed.
			dialog.showSingleButtonSimple("修改成功，已为您重新登录", "确认", new CustomDialog.SingleButtonListener() {
				@Override
				public void onOkListener() {
					finish();
				}
			});
		}
			
	}

	@Override
	public void onFailure(JsonObject json, String action) {
		// Shows the "message" field of the response, whatever the action tag.
		CustomDialog.showMessage(activity, json.getString("message"));
	}

	@Override
	public void onResponse(String action) {
		// Shows the cancel string each time this callback runs.
		showShortToast(getString(R.string.cancel));
	}

	@Override
	public void onRequestStart() {
		// The loading dialog opened here is closed in onRequestFinish.
		showLoadingDialog();
	}

	@Override
	public void onRequestFinish() {
		dismissLoadingDialog();
	}
}
