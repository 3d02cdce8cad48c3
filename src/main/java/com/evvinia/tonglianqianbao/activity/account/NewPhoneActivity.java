/*
 * Runs the phone-number change flow, swapping fragments inside the R.id.fl_modify_phone container.
 * The verification data it collects is stored in fields filled through setTypeInfo,
 * setIdentityInfo and the public setters. bindPhone reads all of these fields, encrypts the
 * password taken from the launching intent, and sends everything in one keyed request. On success
 * the container switches to ModifyPhoneSuccFragment, and on failure the server's message is shown.
 * While blockBack is true, back navigation is ignored.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.fragment.account.ModifyPhoneModeFragment;
import com.evvinia.tonglianqianbao.fragment.account.ModifyPhoneSuccFragment;
import com.evvinia.tonglianqianbao.fragment.account.NewPhoneNumberFragment;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.dratania.ofa.httpclient.crypto.PinCrypto;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 修改手机号
 * 
 */
public class NewPhoneActivity extends BaseActivity implements View.OnClickListener, ApiCallback {
	/**
	 * Of these constants, only TYPE_FIRST is compared in this class, in setTypeInfo.
	 */
	public static final int TYPE_FIRST = 1;
	public static final int TYPE_SECOND = 2;
	public static final int TYPE_THIRD = 3;
	public static final int TYPE_FOURTH = 4;
	
	/**
	 * Sent as "YZFS" by bindPhone. It stays 0 unless setVerifyType changes it.
	 */
	private int verifyType = 0;// 修改手机号验证选项
	private String oldPhone;
	private String oldSerial;
	private String oldSmsCode;
	private String newPhone;
	private String newSerial;
	private String newSmsCode;
	private String bindMethod;
	private String bindSerial;
	private String authSerial;
	private String idCard;
	private String bankCard;
	/**
	 * Public so that other code can lock the screen. While it is true, both the system back key
	 * and the title-bar left button do nothing.
	 */
	public boolean blockBack = false;
	private AipApplication app;
	/**
	 * Starts as "" so that it has a value when the intent has no extras. A Bundle without a
	 * "password" key returns null, though, and that null replaces the default.
	 */
	private String password = "";
	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_new_phone, 3);
	}

	@Override
	public void setUpViews() {
		getTitlebarView().setTitle(R.string.new_phone_title);

		app = (AipApplication) getApplication();
		
		getTitlebarView().getLeftBtn().setOnClickListener(this);
		
		// The needVerifyMode flag on the application constants decides whether the flow starts by
		// choosing a verification mode or goes straight to entering the new number.
		if (app.constants.needVerifyMode) {			
			switchFragment(new ModifyPhoneModeFragment(), false);
		}else {
			switchFragment(new NewPhoneNumberFragment(), false);
			verifyType = 0;
		}
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			password = extras.getString("password");
		}
	}

	@Override
	public void onClick(View v) {
		// The only view registered here is the title-bar left button, so it goes through
		// onBackPressed and obeys blockBack.
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		if (!blockBack) {
			super.onBackPressed();
		}
	}

	/**
	 * 切换Fragment
	 * 
	 * @param fragment
	 */
	public void switchFragment(Fragment fragment, boolean addToBackStack) {
		// Replaces whatever is in the container. With addToBackStack, the transaction gets slide
		// animations and is tagged with the fragment's simple class name, so back pops it. Without
		// it, the previous step cannot be returned to.
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		if (addToBackStack) {
			transaction.setCustomAnimations(R.anim.slide_right_in,
					R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out);
			transaction.addToBackStack(fragment.getClass().getSimpleName());
		}
		transaction.replace(R.id.fl_modify_phone, fragment);
		transaction.commit();
	}

	/**
	 * 设置手机验证方式中保存的手机信息
	 * 1代表新电话，2代表老电话
	 * @param type
	 * @param phone
	 * @param serial
	 * @param smsCode
	 */
	public void setTypeInfo(int type, String phone, String serial, String smsCode) {
		// Any type other than TYPE_FIRST, such as 2 or 4, fills the old-phone fields.
		if (TYPE_FIRST == type) {
			newPhone = phone;
			newSerial = serial;
			newSmsCode = smsCode;
		} else {
			oldPhone = phone;
			oldSerial = serial;
			oldSmsCode = smsCode;
		}
		
	}

	/**
	 * 设置证件绑定方式的信息
	 * @param idCard
	 * @param bankCard
	 * @param bindMethod
	 * @param bindSerial
	 */
	public void setIdentityInfo(String idCard, String bankCard, String bindMethod, String bindSerial) {
		this.idCard = idCard;
		this.bankCard = bankCard;
		this.bindMethod = bindMethod;
		this.bindSerial = bindSerial;
	}

	/**
	 * 修改手机号
	 */
	public void bindPhone() {
		JsonObject dataJson = new JsonObject();
		
		dataJson.putString("YHBH", app.constants.userId);
		dataJson.putInt("YZFS", verifyType);
		// These stay empty if encryptPin throws. In that case the stack trace is printed and the
		// request is still sent with an empty pin block and key.
		String pinkey="";
		String pinBlock="";
		try {
			// Going by how the result is used, element 0 is the key passed to the keyed call and
			// element 1 is the block placed in "ZFMM".
			String [] pin= PinCrypto.encryptPin(password, "0000000000000000");
			pinkey=pin[0];
			pinBlock=pin[1];
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The pin block is wrapped in fixed text on both sides to form the payment-password field.
		dataJson.putString("ZFMM", "_CKB2_" + pinBlock+"_0000000000000000");
		// Every field is sent whichever verification path was taken. Fields no step has filled go
		// out as whatever they hold, which may be null.
		dataJson.putString("XDXMA", newSmsCode);
		dataJson.putString("XFSLS", newSerial);
		dataJson.putString("XSJHM", newPhone);
		dataJson.putString("DXMA", oldSmsCode);
		dataJson.putString("FSLS", oldSerial);
		dataJson.putString("SJHM", oldPhone);
		dataJson.putString("BDFS", bindMethod);
		dataJson.putString("BDLS", bindSerial);
		dataJson.putString("RZLS", authSerial);
		dataJson.putString("SFZH", idCard);
		dataJson.putString("YHKH", bankCard);
		// The pin key goes to the keyed invoke separately from the JSON body, and the reply comes
		// back under the method name "doBindingPhone".
		WalletApi.invokeKeyedR1006_0004_71(this,pinkey,
				dataJson, new ActionResponseHandler(NewPhoneActivity.this, "doBindingPhone"));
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
	public void onSuccess(JsonObject result, String method) {
		if ("doBindingPhone".equals(method)) {
			// No back-stack entry is added, so the success page replaces the current step
			// outright.
			switchFragment(new ModifyPhoneSuccFragment(), false);
		}
	}

	@Override
	public void onFailure(JsonObject result, String method) {
		CustomDialog.showMessage(this, result.getString("message"));
	}

	@Override
	public void onResponse(String method) {
	}

	/**
	 * These accessors read and write the same fields that bindPhone sends.
	 */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public AipApplication getApp() {
		return app;
	}

	public void setApp(AipApplication app) {
		this.app = app;
	}

	public String getOldPhone() {
		return oldPhone;
	}

	public void setOldPhone(String oldPhone) {
		this.oldPhone = oldPhone;
	}

	public String getOldSerial() {
		return oldSerial;
	}

	public void setOldSerial(String oldSerial) {
		this.oldSerial = oldSerial;
	}

	public int getVerifyType() {
		return verifyType;
	}

	public void setVerifyType(int verifyType) {
		this.verifyType = verifyType;
	}

	public String getOldSmsCode() {
		return oldSmsCode;
	}

	public void setOldSmsCode(String oldSmsCode) {
		this.oldSmsCode = oldSmsCode;
	}

	public String getNewPhone() {
		return newPhone;
	}

	public void setNewPhone(String newPhone) {
		this.newPhone = newPhone;
	}

	public String getNewSerial() {
		return newSerial;
	}

	public void setNewSerial(String newSerial) {
		this.newSerial = newSerial;
	}

	public String getNewSmsCode() {
		return newSmsCode;
	}

	public void setNewSmsCode(String newSmsCode) {
		this.newSmsCode = newSmsCode;
	}

	public String getBindMethod() {
		return bindMethod;
	}

	public void setBindMethod(String bindMethod) {
		this.bindMethod = bindMethod;
	}

	public String getBindSerial() {
		return bindSerial;
	}

	public void setBindSerial(String bindSerial) {
		this.bindSerial = bindSerial;
	}

	public String getAuthSerial() {
		return authSerial;
	}

	public void setAuthSerial(String authSerial) {
		this.authSerial = authSerial;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getBankCard() {
		return bankCard;
	}

	public void setBankCard(String bankCard) {
		this.bankCard = bankCard;
	}
	
}
