/*
 * Shows one invoice record passed as the extra "KpRecordVo", together with its company details,
 * which come from the server. setUpViews binds the views, sets the receive-time row from the
 * record type and sends a company query by compId. onSuccess parses the reply into companyVo and
 * only then calls fillViews, which needs both recordVo and companyVo. A null intent leaves the
 * views unbound and sends no request.
 */
package com.evvinia.tonglianqianbao.activity.kpinvoice;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.bean.KpCompanyVo;
import com.evvinia.tonglianqianbao.adapter.bean.KpRecordVo;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.callback.ServiceGateway;
import com.evvinia.tonglianqianbao.callback.SoaResponseHandler;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class MyKpRecordDetailActivity extends BaseActivity implements ApiCallback{
	private static final String TAG36 = MyKpRecordDetailActivity.class.getSimpleName();

	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_my_kp_recrod_detail,
				3);
	}

	@Override
	public void setUpViews() {
		getTitlebarView().setTitle("\u5f00\u7968\u8bb0\u5f55");

		app = (AipApplication) getApplication();
		if(getIntent()!=null){
			recordVo=(KpRecordVo) getIntent().getSerializableExtra("KpRecordVo");
			tvCompoName = findViewById(R.id.tv_compo_name);
			tvTaxNum = findViewById(R.id.tv_tax_num);
			tvPhoneNum = findViewById(R.id.tv_phone_num);
			tvCompAddr = findViewById(R.id.tv_comp_addr);
			tvBankName = findViewById(R.id.tv_bank_name);
			tvBankNum = findViewById(R.id.tv_bank_num);

			tvMerchantName = findViewById(R.id.tv_merchant_name);
			ivCertified = findViewById(R.id.iv_certified);
			tvRevTime = findViewById(R.id.tv_rev_time);
			tvKpTime = findViewById(R.id.tv_kp_time);
			tvInvoiceType = findViewById(R.id.tv_invoice_type);
			llSpecialTypeArea = findViewById(R.id.ll_specail_type_area);
			rlRevTime = findViewById(R.id.rl_rev_time);

			// Type "3" shows the receive-time row and any other type hides it; getType must not be
			// null, since equals is called on it.
			if(recordVo.getType().equals("3")){
				rlRevTime.setVisibility(View.VISIBLE);
			}else{
				rlRevTime.setVisibility(View.GONE);
			}
			queryCompanyDetail();
		}
	}
	
	private void queryCompanyDetail(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uuid", app.constants.uuid);
		params.put("compId",recordVo.getCompId());
		// This is the only request this screen sends, so onSuccess and onFailure do not check the
		// tag.
		ServiceGateway.getTempCompByUuidAndCompId(activity, params, new SoaResponseHandler(this,"doQueryCompanyDetailByIdFromTemp"));
	}

	
	/**
	 * Runs only from onSuccess, after companyVo has been set from the server reply.
	 */
	private void fillViews(){
		// "1" marks a special (VAT) invoice, which shows the full company details
		if(recordVo.getIsVAT().equals("1")){
			llSpecialTypeArea.setVisibility(View.VISIBLE);
			tvCompoName.setText(companyVo.getCompName());
			tvTaxNum.setText(companyVo.getTaxNum());
			tvPhoneNum.setText(companyVo.getCompTel());
			tvCompAddr.setText(companyVo.getCompAddr());
			tvBankName.setText(companyVo.getCompBank());
			tvBankNum.setText(companyVo.getCompBankNo());
		}else{
			tvCompoName.setText(companyVo.getCompName());
			llSpecialTypeArea.setVisibility(View.GONE);
		}
		// The receive time is set even when its row is hidden for types other than "3".
		tvRevTime.setText(recordVo.getRevStartTime());
		tvKpTime.setText(recordVo.getCrtTime());
		// The label follows the same isVAT "1" check that chose the layout above.
		tvInvoiceType.setText(recordVo.getIsVAT().equals("1")?"\u4e13\u7528\u53d1\u7968":"\u666e\u901a\u53d1\u7968");
		tvMerchantName.setText(recordVo.getMerchantName());
	}
	
	

	public static void start(Activity activity, KpRecordVo forRecord) {
		Intent intent = new Intent(activity, MyKpRecordDetailActivity.class);
		// The key "KpRecordVo" must match the one setUpViews reads back.
		intent.putExtra("KpRecordVo",forRecord);
		activity.startActivity(intent);
	}

	private ImageView ivCertified;
	private RelativeLayout rlRevTime;
	private TextView tvCompoName;
	private TextView tvTaxNum;
	private TextView tvPhoneNum;
	private TextView tvCompAddr;
	private TextView tvBankName;
	private TextView tvBankNum;

	private TextView tvMerchantName;
	private TextView tvRevTime;
	private TextView tvKpTime;

	private TextView tvInvoiceType;
	private LinearLayout llSpecialTypeArea;
	
	private AipApplication app;
	private KpRecordVo recordVo;

	private String uuidText;
	private String compIdText;
	private KpCompanyVo companyVo;
	@Override
	public void onRequestStart() {
		this.showLoadingDialog();		
	}

	@Override
	public void onRequestFinish() {
		this.dismissLoadingDialog();		
	}

	@Override
	public void onSuccess(JsonObject response,String JsonTag) {
		// The reply's "company" object becomes companyVo before fillViews reads it.
		companyVo=new KpCompanyVo(response.getJsonObject("company"));
		this.fillViews();
	}

	@Override
	public void onFailure(JsonObject response,String JsonTag) {
		// On failure the message is shown in a dialog and the views keep their layout defaults.
		CustomDialog.showMessage(activity, response.getString("message"));
	}

	@Override
	public void onResponse(String response) {
		this.showShortToast(R.string.cancel);  
	}

}
