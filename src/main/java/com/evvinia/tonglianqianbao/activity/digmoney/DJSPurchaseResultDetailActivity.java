/*
 * Shows the details of one fixed-term product purchase, looked up by the order number passed in
 * the "ZFDD" extra. setUpViews binds the views and sends one query through WalletApi. The response
 * comes back through the ApiCallback methods, where onSuccess formats amounts, rate, dates, status
 * tag and the payer and return cards into the views. onRequestStart and onRequestFinish show and
 * dismiss the loading dialog around the request, and a failure shows the response's "message" in a
 * dialog.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 定期理财申购结果详情页
 */
public class DJSPurchaseResultDetailActivity extends BaseActivity implements ApiCallback{
	private static final String TAG = DJSPurchaseResultDetailActivity.class.getSimpleName();
	/**申购产品名称*/
	private TextView tvPurchasedName;
	/**投资总金额*/
	private TextView tvInvestedAmount;
	/**预期收益金额*/
	private TextView tvEstimatedAmount;
	/**预期收益率*/
	private TextView tvEstimatedSyl;
	/**投资收益起始日*/
	private TextView tvInvennueStart;
	/**投资收益终止日*/
	private TextView tvInvennueEnd;
	/**投资款付款方*/
	private TextView tvInvennuePay;
	/**本金收益方*/
	private TextView tvCapitalTarget;
	/**本金返还方式*/
	private TextView tvInvennueMethod;
	/**本金返回日期*/
	private TextView tvCapitalReturn;
	/**定期理财申购状态*/ 
	private TextView tvPurchaseTag;
	
	/**
	 * Order number read from the "ZFDD" extra in setUpViews and sent back under the same key in
	 * queryPurchaseDetail. It stays null when the activity starts without extras.
	 */
	private String orderId;
	/**
	 * Application instance whose constants.token is sent as YHBH in the query.
	 */
	private AipApplication app;
	
	@Override
	public void initContentView() {
		// The views looked up in setUpViews come from this layout, so it has to be set before them.
		setContentViewWithTitlebar(R.layout.activity_djs_purchase_result_detail, 3);
	}
	@Override
	public void setUpViews() {
		getTitlebarView().setTitle("定期理财");
		app = (AipApplication) getApplication();
		// Without extras no views are bound and no query is sent, so the screen keeps the layout's
		// default content.
		if(getIntent().getExtras() != null){
			orderId = getIntent().getStringExtra("ZFDD");
			tvPurchasedName = findViewById(R.id.tv_purchased_name);
			tvInvestedAmount = findViewById(R.id.tv_invested_amount);
			tvEstimatedAmount = findViewById(R.id.tv_estimated_amount);
			tvEstimatedSyl = findViewById(R.id.tv_estimated_syl);
			tvInvennueStart = findViewById(R.id.tv_invennue_start);
			tvInvennueEnd = findViewById(R.id.tv_invennue_end);
			tvInvennuePay = findViewById(R.id.tv_invennue_pay);
			tvCapitalReturn = findViewById(R.id.tv_capital_return);
			tvInvennueMethod = findViewById(R.id.tv_invennue_method);
			tvCapitalTarget = findViewById(R.id.tv_capital_target);
			tvPurchaseTag = findViewById(R.id.tv_purchase_tag);
			// Sends the detail query. It runs after the view lookups
			// because the response fills these views.
			queryPurchaseDetail();
		}
		
	}
	
	/**
	 * 查询定期理财申购详情
	 */
	private void queryPurchaseDetail() {
		JsonObject jsonObj = new JsonObject();
		// The request carries two fields: YHBH from the application's token and ZFDD from the
		// order number.
		jsonObj.put("YHBH", app.constants.token);
		jsonObj.put("ZFDD", orderId);
		// The handler reports back to this activity with the action "doQueryDJSProductDetail".
		// This is the only request made here, so onSuccess does not check the action.
		WalletApi.invokeR1007_0002_04(activity, jsonObj, new ActionResponseHandler(this, "doQueryDJSProductDetail"));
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
		// Every field is read as a string. Only some are shown below, and amounts, dates and the
		// rate are converted before display.
		String cpmc = response.getString("CPMC");
		String cplx = response.getString("CPLX");
		String gmje = response.getString("GMJE");
		String gmrq = response.getString("GMRQ");
		String dqzt = response.getString("DQZT");
		String dqrq = response.getString("DQRQ");
		String zfdd = response.getString("TLDD");
		String djsdd = response.getString("DJSDD");
		String yjsy = response.getString("YJSY");
		String hkfs = response.getString("HKFS");
		String cpll = response.getString("CPLL");
		String zfkh = response.getString("ZFKH");
		String zfkz = response.getString("ZFKZ");
		String zfyhmc = response.getString("ZFYHMC");
		String skkh = response.getString("SKKH");
		String skkz = response.getString("SKKZ");
		String skyhmc = response.getString("SKYHMC");
		String hkrq = response.getString("HKRQ");
		// Both amounts go through MoneyFormat.fenToYuan before display.
		tvInvestedAmount.setText(MoneyFormat.fenToYuan(gmje));
		tvEstimatedAmount.setText(MoneyFormat.fenToYuan(yjsy));
		// getStatusText returns "" for "4" and for any unknown code. The tag is then made
		// INVISIBLE, which keeps its space in the layout, unlike GONE. Example: DQZT "2" shows
		// 投资中.
		if(getStatusText(dqzt).equals("")){
			tvPurchaseTag.setVisibility(View.INVISIBLE);
		}else{
			tvPurchaseTag.setVisibility(View.VISIBLE);
			tvPurchaseTag.setText(getStatusText(dqzt));
		}
		// CPLL is divided by 100 before formatPercent, so "5.2" becomes 0.052. A value
		// Double.parseDouble cannot read throws NumberFormatException out of onSuccess.
		double lll = Double.parseDouble(cpll);
		tvEstimatedSyl.setText(MoneyFormat.formatPercent(lll/100));
		// Dates arrive in COMPACT_DATE_PATTERN and are shown in DATE_PATTERN.
		tvInvennueStart.setText(DateTimeUtils.reformatDate(DateTimeUtils.COMPACT_DATE_PATTERN, DateTimeUtils.DATE_PATTERN, gmrq));
		tvInvennueEnd.setText(DateTimeUtils.reformatDate(DateTimeUtils.COMPACT_DATE_PATTERN, DateTimeUtils.DATE_PATTERN, dqrq));
		// A card number of at least four characters shows as bank name, the last four digits in
		// brackets and the card type, where "01" means 储蓄卡 and any other code 信用卡. For example,
		// "6222001234" gives "(1234)". Shorter numbers show 理财宝 instead.
		if(zfkh.length()>=4){ 
			tvInvennuePay.setText(zfyhmc + "("+ zfkh.substring(zfkh.length() - 4) +")"  + ("01".equals(zfkz)? "储蓄卡":"信用卡")); 
		}else {
			tvInvennuePay.setText("理财宝");
		}
		tvCapitalReturn.setText(DateTimeUtils.reformatDate(DateTimeUtils.COMPACT_DATE_PATTERN, DateTimeUtils.DATE_PATTERN, hkrq));
		tvInvennueMethod.setText(hkfs);
		tvPurchasedName.setText(cpmc);
		// Same rule as the payer card, applied to the SKKH, SKKZ and SKYHMC fields.
		if(skkh.length()>=4){
			tvCapitalTarget.setText(skyhmc +"("+ skkh.substring(skkh.length()-4) +")"+ ("01".equals(skkz)? "储蓄卡":"信用卡"));
		}else {
			tvCapitalTarget.setText("理财宝");
		}
	}
	
	@Override
	public void onFailure(JsonObject response, String action) {
		// Shows the "message" field of the failed response.
		CustomDialog.showMessage(activity, response.getString("message"));
	}
	
	@Override
	public void onResponse(String action) {
		//取消交易
		showShortToast(R.string.cancel);
	}
	
	/**
	 * Maps status codes "1" to "3" to labels. "4", null and any other code give "", which
	 * onSuccess treats as hiding the tag.
	 */
	private String getStatusText(String dqzt) {
		if("1".equals(dqzt)){
			return "已受理";
		}
		
		if("2".equals(dqzt)){
			return "投资中";
		}
		
		if("3".equals(dqzt)){
			return "申购失败";
		}
		
		if("4".equals(dqzt)){
			return "";
		}
		
		return "";
	}

	/**
	 * The order number travels under "ZFDD", the key setUpViews reads.
	 */
	public static void start(Activity activity, String orderNo) {
		Intent intent = new Intent(activity, DJSPurchaseResultDetailActivity.class);
		intent.putExtra("ZFDD", orderNo);
		activity.startActivity(intent);
	};
}
