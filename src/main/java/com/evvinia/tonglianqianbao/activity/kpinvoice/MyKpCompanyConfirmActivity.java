/*
 * Confirms a company's invoice details for one merchant and submits either an immediate invoice
 * request or an appointment request. Each time the screen resumes, it reads values stored under
 * keys prefixed with the current user id: the mode, the merchant, the company JSON and the
 * appointment fields. It then builds a KpCompanyVo and fills the views, using the appointment
 * layout when a reservation time is stored. Clicks switch between invoice type "0" (normal) and
 * "1" (special) and toggle the agreement. Confirming clears the stored keys and sends the request
 * through ServiceGateway, with results coming back through the ApiCallback methods matched by
 * method tag. onDestroy clears a different set of keys depending on the stored mode.
 */
package com.evvinia.tonglianqianbao.activity.kpinvoice;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.LoginActivity;
import com.evvinia.tonglianqianbao.activity.base.AgreementH5Activity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.bean.KpCompanyVo;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.callback.ServiceGateway;
import com.evvinia.tonglianqianbao.callback.SoaResponseHandler;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.ui.CustomDialog.DoubleButtonListener;
import com.evvinia.tonglianqianbao.ui.CustomDialog.SingleButtonListener;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JSONException;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click listener and as the ApiCallback for both requests, so the method tag given
 * to each SoaResponseHandler is what onSuccess uses to tell the two responses apart.
 */
public class MyKpCompanyConfirmActivity extends BaseActivity implements View.OnClickListener, ApiCallback {

	private InputMethodManager inputMethodManager;
	private ImageView certifiedImage, modifyImage, agreementCheckImage;
	private LinearLayout specialTypeArea, invoiceTypeLayout, agreementLayout;
	private RelativeLayout revTimeLayout, revMemoLayout;
	private Button normalTypeButton, specialTypeButton, confirmButton;
	private TextView compNameView, taxNumView, phoneNumView, compAddrView, bankNameView, bankNumView, merchantNameView,
			agreementText, revTimeView, revMemoView;
	/**
	 * Filled from stored preferences in onResume; until then the initialised ones stay "" and
	 * merchantId and merchantName stay null.
	 */
	private String merchantId, merchantName, username = "", revMakeTime = "", userRemark = "", revOrigin = "", kpMode = "";
	private int point = 0;
	private boolean needKpVerify = false;
	/**
	 * invoiceType holds "1" for special and "0" for normal and is what gets sent as isVAT.
	 * vatStatus comes from the company record, and a value of "0" blocks choosing the special
	 * type.
	 */
	private String invoiceType = "1",vatStatus = "1";
	private KpCompanyVo companyVo;
	private AipApplication app;
	private long invoiceLogId;// 在发票提交成功之后的返回值中获取
	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_my_kp_company_confirm, 3);
	}

	@Override
	public void setUpViews() {
		getTitlebarView().setTitle("我要开发票");
		// The application object supplies constants.userId, which prefixes every preference key
		// this screen reads or writes.
		app = (AipApplication) getApplication();
		// findViewById calls below rely on the layout set in initContentView having been applied first.
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		specialTypeArea = findViewById(R.id.ll_specail_type_area);
		specialTypeButton = findViewById(R.id.btn_special_type);
		normalTypeButton = findViewById(R.id.btn_normal_type);
		normalTypeButton.setOnClickListener(this);
		specialTypeButton.setOnClickListener(this);
		compNameView = findViewById(R.id.tv_compo_name);
		taxNumView = findViewById(R.id.tv_tax_num);
		phoneNumView = findViewById(R.id.tv_phone_num);
		compAddrView = findViewById(R.id.tv_comp_addr);
		bankNameView = findViewById(R.id.tv_bank_name);
		bankNumView = findViewById(R.id.tv_bank_num);
		merchantNameView = findViewById(R.id.tv_merchant_name);
		certifiedImage = findViewById(R.id.iv_certified);
		modifyImage = findViewById(R.id.iv_modify);
		modifyImage.setOnClickListener(this);
		confirmButton = findViewById(R.id.btn_confirm_kp);
		confirmButton.setOnClickListener(this);
		agreementCheckImage = findViewById(R.id.cb_kp_agreement_img);
		agreementLayout = findViewById(R.id.cb_kp_agreement);
		agreementLayout.setOnClickListener(this);
		agreementText = findViewById(R.id.tv_kp_agreement);
		agreementText.setOnClickListener(this);
		
		revTimeLayout = findViewById(R.id.rl_rev_time);
		revMemoLayout = findViewById(R.id.rl_rev_memo);
		invoiceTypeLayout = findViewById(R.id.ll_invoice_type);
		revTimeView = findViewById(R.id.tv_rev_time);
		revMemoView = findViewById(R.id.tv_rev_memo);


	}


	/**
	 * Runs on every return to the foreground, so the whole screen is rebuilt from the stored
	 * values each time rather than once in setUpViews.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		//获取传进来的值
		kpMode = CommonUtils.getPrefString(activity, app.constants.userId + "_kpMode");
		username = CommonUtils.getPrefString(activity, app.constants.userId + "_kp_username");
		revMakeTime = CommonUtils.getPrefString(activity, app.constants.userId + "_kp_revMakeTime");
		userRemark = CommonUtils.getPrefString(activity, app.constants.userId + "_kp_userRemark");
		revOrigin = CommonUtils.getPrefString(activity, app.constants.userId + "_kp_revOrigin");
		
		merchantId = CommonUtils.getPrefString(activity, app.constants.userId + "_kpMerchantId");
		merchantName = CommonUtils.getPrefString(activity, app.constants.userId + "_kpMerchantName");
		
		String companyVoJson = CommonUtils.getPrefString(activity, app.constants.userId + "_kpCompVo");
		// With no stored company JSON nothing below runs, and companyVo and the views keep
		// whatever they held before.
		if (!ObjectUtils.isEmpty(companyVoJson)) {
			boolean isFromCache = CommonUtils.getPrefBoolean(activity, app.constants.userId + "_kpCompVo_fromCache");
			JsonObject compJson;
			try {
				// If parsing fails, a toast is shown and KpCompanyVo is built from a null JSON
				// object.
				compJson = new JsonObject(companyVoJson);
			} catch (JSONException e) {
				showShortToast("获取开票公司信息有误，请重试一次");
				compJson = null;
			}
			companyVo = new KpCompanyVo(compJson);
			// When the merchant id or name is missing, companyVo is already replaced but none of
			// the views are refreshed.
			if (ObjectUtils.isEmpty(merchantId) || ObjectUtils.isEmpty(merchantName)
					|| ObjectUtils.isEmpty(companyVoJson)) {
				return;
			}
			// Copies the stored cache flag onto the record; it is read again below to decide
			// whether to show the shared-data warning.
			if (isFromCache) {
				companyVo.setFromCache(true);
			} else {
				companyVo.setFromCache(false);
			}
			// vatStatus sets the initial type only in the instant case; in the appointment case
			// the type comes from the separately stored "_kp_isVAT".
			vatStatus = companyVo.getIsVAT();
			// A non-empty reservation time selects the appointment layout: the type chooser is
			// hidden, and the time and remark rows are shown. The time row reads the time, two
			// spaces, then the special-invoice label when the stored type is "1", otherwise the
			// normal label.
			if (!ObjectUtils.isEmpty(revMakeTime)) {
				//预约开票
				invoiceTypeLayout.setVisibility(View.GONE);
				revMemoLayout.setVisibility(View.VISIBLE);
				revTimeLayout.setVisibility(View.VISIBLE);
				invoiceType = CommonUtils.getPrefString(activity, app.constants.userId + "_kp_isVAT");
				
				revTimeView.setText(revMakeTime+"  "+(invoiceType.equals("1")?"专用发票":"普通发票"));
				revMemoView.setText(userRemark);
				
				updateInvoiceType(invoiceType);
			} else {
				//即开票
				invoiceTypeLayout.setVisibility(View.VISIBLE);
				revMemoLayout.setVisibility(View.GONE);
				revTimeLayout.setVisibility(View.GONE);
				updateInvoiceType(vatStatus);
			}
			
			// Only a compStatus of 1 shows the certified badge; any other value shows the modify
			// icon instead, which is the click path into AddKpCompanyActivity.
			if (companyVo.getCompStatus() == 1) {
				certifiedImage.setVisibility(View.VISIBLE);
				modifyImage.setVisibility(View.GONE);
			} else {
				certifiedImage.setVisibility(View.GONE);
				modifyImage.setVisibility(View.VISIBLE);
			}
			// This key is not prefixed by user id and is set to true when the agreement text is
			// opened. Once it is true, the cache warning below is skipped; nothing in this class
			// sets it back to false.
			needKpVerify = CommonUtils.getPrefBoolean(activity, "needKPVerify");

			if (companyVo.isFromCache() && !needKpVerify) {
				new CustomDialog(activity).showSingleButton("", "", "您的企业开票信息来自网络共享，可能会有错误，请在开票前再次确认", "知道了",new SingleButtonListener() {

					@Override
					public void onOkListener() {

					}
				});
			}
		}

	}

	/**
	 * Treats "0" as normal and any other value as special, and writes exactly "0" or "1" back to
	 * invoiceType, so an empty stored type ends up as "1". The normal branch leaves the phone,
	 * address and bank views untouched because their area is hidden.
	 */
	private void updateInvoiceType(String invoiceTypeTmp) {
		if (invoiceTypeTmp.equals("0")) {
			specialTypeButton.setBackgroundResource(R.drawable.btn_style_nor);
			specialTypeButton.setTextColor(getResources().getColor(R.color.hint_gray));
			normalTypeButton.setBackgroundResource(R.drawable.btn_style);
			normalTypeButton.setTextColor(getResources().getColor(R.color.ime_text_color0));
			specialTypeArea.setVisibility(View.GONE);
			compNameView.setText(companyVo.getCompName());
			taxNumView.setText(companyVo.getTaxNum());
			// Appends the origin after two spaces only when it is present, e.g. merchant "Shop"
			// and origin "A" display as "Shop  A".
			merchantNameView.setText(merchantName + (ObjectUtils.isEmpty(revOrigin) ? "" : "  " + revOrigin));
			invoiceType = "0";
		} else {
			normalTypeButton.setBackgroundResource(R.drawable.btn_style_nor);
			normalTypeButton.setTextColor(getResources().getColor(R.color.hint_gray));
			specialTypeButton.setBackgroundResource(R.drawable.btn_style);
			specialTypeButton.setTextColor(getResources().getColor(R.color.ime_text_color0));
			specialTypeArea.setVisibility(View.VISIBLE);
			compNameView.setText(companyVo.getCompName());
			compNameView.setText(companyVo.getCompName());
			taxNumView.setText(companyVo.getTaxNum());
			phoneNumView.setText(companyVo.getCompTel());
			compAddrView.setText(companyVo.getCompAddr());
			bankNameView.setText(companyVo.getCompBank());
			bankNumView.setText(companyVo.getCompBankNo());
			merchantNameView.setText(merchantName + (ObjectUtils.isEmpty(revOrigin) ? "" : "  " + revOrigin));
			invoiceType = "1";
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_special_type:
			// A vatStatus of "0" only offers to complete the company data. Its confirm button sets
			// the static forceSpecialType flag before launching AddKpCompanyActivity, so the flag
			// is already in place when that screen starts.
			if(vatStatus.equals("0")){
				new CustomDialog(activity).showDoubleButtonWithTitles("", "", "这条信息只能开具普通发票，如需开具专用发票，请先将信息补充完整",
						"取消", "确定", new DoubleButtonListener() {
							@Override
							public void onLeftBtnListener() {
							}

							@Override
							public void onRightBtnListener() {
								AddKpCompanyActivity.forceSpecialType = true;
								AddKpCompanyActivity.launch(activity, companyVo, 1);
							}
						});
			}else{
				// Unlike updateInvoiceType, this restyles the buttons and shows the special area
				// without refilling it, so the area's text views keep whatever was last written
				// into them.
				normalTypeButton.setBackgroundResource(R.drawable.btn_style_nor);
				normalTypeButton.setTextColor(getResources().getColor(R.color.hint_gray));
				specialTypeButton.setBackgroundResource(R.drawable.btn_style);
				specialTypeButton.setTextColor(getResources().getColor(R.color.ime_text_color0));
				invoiceType = "1";
				specialTypeArea.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_normal_type:
			specialTypeButton.setBackgroundResource(R.drawable.btn_style_nor);
			specialTypeButton.setTextColor(getResources().getColor(R.color.hint_gray));
			normalTypeButton.setBackgroundResource(R.drawable.btn_style);
			normalTypeButton.setTextColor(getResources().getColor(R.color.ime_text_color0));
			invoiceType = "0";
			specialTypeArea.setVisibility(View.GONE);
			break;
		case R.id.iv_modify:
			AddKpCompanyActivity.launch(activity, companyVo, 1);
			break;
		case R.id.cb_kp_agreement:
			// The confirm button's enabled state is the only record of whether the agreement is
			// accepted; each click flips it and swaps the check image to match.
			if (confirmButton.isEnabled()) {
				confirmButton.setEnabled(false);
				agreementCheckImage.setImageResource(R.drawable.register_icon_agree_nor);
			} else {
				confirmButton.setEnabled(true);
				agreementCheckImage.setImageResource(R.drawable.register_icon_agree_clicked);
			}
			break;
		case R.id.tv_kp_agreement:
			// Hides any open keyboard before leaving for the agreement page.
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			Intent it = new Intent(MyKpCompanyConfirmActivity.this, AgreementH5Activity.class);
			it.putExtra("agreementType", 10013);
			CommonUtils.setPrefBoolean(activity, "needKPVerify", true);
			startActivity(it);
			break;
		case R.id.btn_confirm_kp:
			// Checks run in this order: a missing tax number opens the completion dialog, then an
			// empty uuid sends the user to login, and only then is a request submitted.
			if (ObjectUtils.isEmpty(companyVo.getTaxNum())) {
				showTaxNumMissingDialog();
				return;
			}
			if (ObjectUtils.isEmpty(app.constants.uuid)) {
				gotoLogin();
				return;
			}
			// An empty reservation time means an immediate invoice. The merchant and company keys
			// are cleared before the request is sent, whatever its outcome.
			if (ObjectUtils.isEmpty(revMakeTime)) {
				
				CommonUtils.setPrefString(activity, app.constants.userId + "_kpMerchantId", "");
				CommonUtils.setPrefString(activity, app.constants.userId + "_kpMerchantName", "");
				CommonUtils.setPrefBoolean(activity, app.constants.userId + "_kpCompVo_fromCache", false);
				CommonUtils.setPrefString(activity, app.constants.userId + "_kpCompVo", "");
				//立即开票服务
				submitInstantInvoice();
			} else {
				// The appointment path clears the appointment keys as well as the merchant and
				// company keys, before the request is sent.
				CommonUtils.setPrefString(activity, app.constants.userId + "_kp_isVAT","");
				CommonUtils.setPrefString(activity, app.constants.userId + "_kp_username","");
				CommonUtils.setPrefString(activity, app.constants.userId + "_kp_revMakeTime","");
				CommonUtils.setPrefString(activity, app.constants.userId + "_kp_userRemark","");
				CommonUtils.setPrefString(activity, app.constants.userId + "_kp_revOrigin","");
				CommonUtils.setPrefString(activity, app.constants.userId + "_kpMerchantId","");
				CommonUtils.setPrefString(activity, app.constants.userId + "_kpMerchantName","");
				CommonUtils.setPrefBoolean(activity, app.constants.userId + "_kpCompVo_fromCache", false);
				CommonUtils.setPrefString(activity, app.constants.userId + "_kpCompVo","");
				//预约开票服务
				submitAppointmentInvoice();
			}
			
			break;
		default:
			break;
		}
	}
	private void showTaxNumMissingDialog() {
		new CustomDialog(activity).showDoubleButton("缺少公司税号信息，如需开具发票，请先将信息补充完整。", "取消", "确定",new DoubleButtonListener() {
			@Override
			public void onRightBtnListener() {
				AddKpCompanyActivity.launch(activity, companyVo, 1);
			}

			@Override
			public void onLeftBtnListener() {
			}
		});
	}
	/**
	 * Clears stored login data and starts LoginActivity with NEW_TASK and CLEAR_TASK, which leaves
	 * login as the only activity in a fresh task.
	 */
	private void gotoLogin() {
		if (app != null) {
			app.constants.clearLoginInfo();
		}
		Intent intent = new Intent();
		intent.setClass(activity, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);

	}

	/**
	 * For a normal invoice ("0") the phone, bank, account and address fields are sent as empty
	 * strings. isRev and isCompleted are always 0 on this path.
	 */
	private void submitInstantInvoice() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", companyVo.getId());
		params.put("uuid", app.constants.uuid);
		params.put("compId", companyVo.getCompId());
		params.put("phoneNo", app.constants.phoneNumber);
		params.put("compStatus", companyVo.getCompStatus());
		params.put("compName", companyVo.getCompName());
		params.put("taxNum", companyVo.getTaxNum());
		params.put("compTel", invoiceType.equals("0") ? "" : companyVo.getCompTel());
		params.put("compBank", invoiceType.equals("0") ? "" : companyVo.getCompBank());
		params.put("compBankNo", invoiceType.equals("0") ? "" : companyVo.getCompBankNo());
		params.put("compAddr", invoiceType.equals("0") ? "" : companyVo.getCompAddr());
		params.put("merchantId", merchantId);
		params.put("merchantName", merchantName);
		params.put("isVAT", invoiceType);
		params.put("isRev", 0);
		params.put("isCompleted", 0);
		ServiceGateway.makeOut(activity, params, new SoaResponseHandler(this, "doKpMakeOut"));

	}

	/**
	 * Sends the same company and merchant fields as the instant request, plus the four appointment
	 * values read in onResume, and no isRev or isCompleted.
	 */
	private void submitAppointmentInvoice() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", companyVo.getId());
		params.put("uuid", app.constants.uuid);
		params.put("compId", companyVo.getCompId());
		params.put("phoneNo", app.constants.phoneNumber);
		params.put("compStatus", companyVo.getCompStatus());
		params.put("compName", companyVo.getCompName());
		// As in the instant request, taxNum is sent for both invoice types.
		params.put("taxNum", companyVo.getTaxNum());
		params.put("compTel", invoiceType.equals("0") ? "" : companyVo.getCompTel());
		params.put("compBank", invoiceType.equals("0") ? "" : companyVo.getCompBank());
		params.put("compBankNo", invoiceType.equals("0") ? "" : companyVo.getCompBankNo());
		params.put("compAddr", invoiceType.equals("0") ? "" : companyVo.getCompAddr());
		params.put("merchantId", merchantId);
		params.put("merchantName", merchantName);
		params.put("isVAT", invoiceType);
		params.put("username", username);
		params.put("revMakeTime", revMakeTime);
		params.put("userRemark", userRemark);
		params.put("revOrigin", revOrigin);
		// The "doAppointmentMakeOut" tag must match the string checked in onSuccess, or the
		// success dialog is never shown.
		ServiceGateway.reserveMakeOut(activity, params, new SoaResponseHandler(this, "doAppointmentMakeOut"));

	}

	@Override
	public void onRequestStart() {
		showLoadingDialog();
	}

	@Override
	public void onRequestFinish() {
		dismissLoadingDialog();
	}

	/**
	 * Both tags store the returned point and invoiceLogId and differ only in the message shown;
	 * any other tag is ignored.
	 */
	@Override
	public void onSuccess(JsonObject response, String method) {
		if ("doKpMakeOut".equals(method)) {
			point = response.optInt("point");
			invoiceLogId=response.optLong("invoiceLogId");
			showMessageDialog("成功发起开票 请商家服务人员打印发票");
		} else if("doAppointmentMakeOut".equals(method)){
			point = response.optInt("point");
			invoiceLogId=response.optLong("invoiceLogId");
			showMessageDialog("预约成功 您可在预约时间内请商家服务人员打印发票");
		}
	}

	/**
	 * Pressing the dialog's single button moves on to MyKpCompanyActivity, which is the only exit
	 * after a successful submission.
	 */
	private void showMessageDialog(String message) {
		new CustomDialog(activity).showSingleButton("", "", message, "确认", new SingleButtonListener() {

			@Override
			public void onOkListener() {
				startActivity3(MyKpCompanyActivity.class, true);
			}
		});
	}

	@Override
	public void onFailure(JsonObject error, String method) {
		// Shows the "message" field of the error object for either request.
		CustomDialog.showMessage(activity, error.optString("message"));
	}

	@Override
	public void onResponse(String result) {
		showShortToast(R.string.cancel);
	}

	/**
	 * Clears keys according to the stored mode. Mode "1" clears only the company JSON, while mode
	 * "2" clears the merchant and appointment keys but keeps the company JSON. finish is called in
	 * every branch.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (ObjectUtils.isEmpty(kpMode)) {
			finish();
		} else {
			if(kpMode.equals("1")){
				CommonUtils.setPrefString(activity, app.constants.userId + "_kpCompVo", "");
			}else if(kpMode.equals("2")){
				CommonUtils.setPrefString(activity, app.constants.userId + "_kpMerchantId", "");
				CommonUtils.setPrefString(activity, app.constants.userId + "_kpMerchantName", "");
				CommonUtils.setPrefString(activity, app.constants.userId + "_kp_isVAT","");
				CommonUtils.setPrefString(activity, app.constants.userId + "_kp_username","");
				CommonUtils.setPrefString(activity, app.constants.userId + "_kp_revMakeTime","");
				CommonUtils.setPrefString(activity, app.constants.userId + "_kp_userRemark","");
				CommonUtils.setPrefString(activity, app.constants.userId + "_kp_revOrigin","");
			}
			finish();
		}

	}

}
