/*
 * Collects an activation code and an ID-card number, requires the agreement box to be ticked, and
 * sends the activation request. The ID field is pre-filled with the masked number and locked when
 * one is already known. On success, the ID number and its masked form are stored in the
 * application constants and the activated flag is set. XLBActivateActivity.needRefresh is also set
 * so that page reloads on its next resume, and then the result screen opens.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AgreementH5Activity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.util.KeyboardPopupHelper;
import com.evvinia.tonglianqianbao.ui.ToastUtil;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.util.IdCardValidator;
import com.dratania.ofa.activity.BaseActivity;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 薪利宝激活 
 */
public class XLBActivateSMSActivity extends BaseActivity implements
		OnClickListener, ApiCallback {

	private EditText actionCodeEdit;// 激活码
	private EditText idNoEdit;//身份证号
	private CheckBox agreeCheckBox;// 同意协议
	private TextView shyhAgreeText;// 银行协议
	private TextView aipAgreeText;// 钱包协议
	private Button confirmButton;//确定按钮
	
	private AipApplication app;

	@Override
	public void initCommon() {
		setContentView2(R.layout.activity_xzb_action, 3);
	}

	@Override
	public void initExtra() {
		getTitlebar().setTitle("薪利宝激活");
		app = (AipApplication) getApplication();

		actionCodeEdit = findViewById(R.id.et_action_code);

		idNoEdit = findViewById(R.id.et_idno);
		agreeCheckBox = findViewById(R.id.cb_agree);

		shyhAgreeText = findViewById(R.id.tv_shyh_agree);
		aipAgreeText = findViewById(R.id.tv_aip_agree);
		confirmButton = findViewById(R.id.btn_true);

		shyhAgreeText.setOnClickListener(this);
		aipAgreeText.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		agreeCheckBox.setOnClickListener(this);
		// A stored masked number means the ID is already on file. It is shown read-only, and the
		// confirm click then sends the stored full number instead of the field text.
		if (ObjectUtils.isEmpty(app.constants.maskedIdCardNo)) {
			idNoEdit.setHint("请填写身份证号");
			idNoEdit.setEnabled(true);
		} else {
			idNoEdit.setText(app.constants.maskedIdCardNo);
			idNoEdit.setEnabled(false);
		}
		
		// The informational toast is shown each time this screen is set up.
		ToastUtil.show(activity, "此项理财产品是与银行合作，对企业员工的代发资金增值理财服务，暂时只对合作企业的员工开放。如有疑问或合作意向，可联系示例钱包客服：400-000-0000");
	}

	@Override
	public void onSuccess(JsonObject response, String tag) {
		if ("doActionXZB".equals(tag)) {
			app.constants.idCardNo = idNo;
			// The mask keeps the first two and last three characters with eight asterisks between
			// them. An 18-character number becomes 2 + 8 + 3 = 13 characters.
			app.constants.maskedIdCardNo = idNo.substring(0, 2) + "********" + idNo.substring(idNo.length() - 3);
			app.constants.xlbActivated = true;
			// Makes XLBActivateActivity request fresh assets the next time it resumes.
			XLBActivateActivity.needRefresh = true;
			openActivity(XLBActivateResultActivity.class, true);
		}
	}

	@Override
	public void onFailure(JsonObject response, String tag) {
		ToastUtil.show(activity, response.getString("message"));
	}

	@Override
	public void onRequestStart() {
		showLoading();
	}

	@Override
	public void onRequestFinish() {
		dismissLoading();
	}
	
	private void requestActivate(String actionCode, String idCard) {
		JsonObject params = new JsonObject();
		params.put("YHBH", app.constants.userId);
		params.put("JHHM", actionCode);
		params.put("SFZH", idCard);
		// The response arrives in onSuccess under the tag doActionXZB.
		WalletApi.invokeR1007_0001_01(activity, params, new ActionResponseHandler(this,
				"doActionXZB"));
	}
	
	/**
	 * Holds the number sent by the last confirm click, so onSuccess stores exactly what was
	 * submitted.
	 */
	private String idNo = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cb_agree:// 勾选
			updateConfirmState();
			break;
		case R.id.btn_true:// 点击激活
			String actionCode = actionCodeEdit.getText().toString();
			// The code field is sent as typed, with no emptiness check in this branch.
			idNo = idNoEdit.getText().toString();
			// This length check applies to typed text only; verified users send the stored number
			// below, whatever the locked field shows.
			if (!app.constants.realNameVerified && (ObjectUtils.isEmpty(idNo) || idNo.length() < 18)) {
				showShortToast("身份证号码填写有误，请确认");
				KeyboardPopupHelper.showKeyboard(idNoEdit, activity);
				return;
			}
			// Verified users send the stored full number. Typed numbers are upper-cased, so a
			// trailing lowercase x is sent as X.
			if (app.constants.realNameVerified) {
				idNo = app.constants.idCardNo;
			} else {
				idNo = idNo.toUpperCase();
			}
			// Any exception from the validator counts as an invalid number and returns focus to
			// the ID field with the keyboard.
			try {
				IdCardValidator.validate(idNo);
			} catch (Exception e) {
				KeyboardPopupHelper.showKeyboard(idNoEdit, activity);
				showShortToast("身份证号码填写有误，请确认");
				return;
			}
			// The agreement is checked again here because the button's enabled state is only
			// recomputed when the checkbox is clicked.
			if (!agreeCheckBox.isChecked()) {
				showShortToast("请勾选激活协议");
				return;
			}
			requestActivate(actionCode, idNo);
			break;
		case R.id.tv_shyh_agree:// 银行协议
			// 打开银行的协议页面
			AgreementH5Activity.startAgreement(activity, 10020);
			break;
		case R.id.tv_aip_agree:// 钱包协议
			AgreementH5Activity.startAgreement(activity, 10019);
			break;
		}
	}

	/**
	 * 更新确认按钮的状态
	 */
	private void updateConfirmState() {
		// The button is enabled only when the box is ticked and both fields are non-empty. Since
		// only checkbox clicks call this, editing the text afterwards does not change the button.
		if (agreeCheckBox.isChecked() && !ObjectUtils.isEmpty(actionCodeEdit.getText())
				&& !ObjectUtils.isEmpty(idNoEdit.getText())) {
			confirmButton.setEnabled(true);
		} else {
			confirmButton.setEnabled(false);
		}
	}

	@Override
	public void onResponse(String tag) {
		showShortToast(R.string.cancel);
	}
}
