/*
 * Shows one user's holdings in a single finance product, which is picked by the org, merchant and
 * product codes passed as intent extras. setUpViews reads those codes and wires the listeners.
 * onResume sends the asset query when the static needLoad flag is set. Its "doQueryLCBDetail"
 * response fills the income, holdings and yield texts, the redeem state, the share banner and a
 * list of related products, and can show a one-time hint dialog. Tapping buy in opens the transfer
 * screen, or first asks for the last bound card and then routes to card binding or adding a card.
 * Both requests report back through the ApiCallback methods, and the flag string given to each
 * ActionResponseHandler picks the branch in onSuccess.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.AddCardActivity;
import com.evvinia.tonglianqianbao.activity.base.AgreementH5Activity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.InvestmentAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.FinancialProduct;
import com.evvinia.tonglianqianbao.adapter.bean.LCBUserAssetVo;
import com.evvinia.tonglianqianbao.adapter.bean.LastBindBankCardInfoVo;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.merchant.MerchantWebActivity;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.evvinia.tonglianqianbao.util.DecimalFormatUtils;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.utils.CacheUtils;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;
import com.umeng.analytics.MobclickAgent;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 理财宝
 */
public class LCBFinanceInfoActivity extends BaseActivity implements
		View.OnClickListener, ApiCallback {

	private LinearLayout latestRevenueLayout, aboutLayout;
	private ImageView shareImage, fivePercentImage;
	private RelativeLayout ruleExplainLayout, availableBankLayout;
	private TextView incomeText, yieldText, totalFundText;
	private Button redeemButton, applyFundButton;
	private ListView productList;

	private InvestmentAdapter productAdapter;
	private AipApplication app;
	private LCBUserAssetVo userAsset;
	/**
	 * These stay empty only when the intent has no extras; if extras exist but a key is missing,
	 * getStringExtra returns null and overwrites the default.
	 */
	private String orgCode = "", merchantCode = "", productCode = "";
	private Dialog dialog;

	/**
	 * The adapter gets this same list object, so clearing and refilling it and then calling
	 * notifyDataSetChanged refreshes the rows without a new adapter.
	 */
	private List<FinancialProduct> productItems = new ArrayList();
	/**
	 * Static, so every instance of this screen shares the flag. setUpViews sets it, and onResume
	 * clears it and runs one asset query.
	 */
	public static boolean needLoad = true;

	/**
	 * The views that setUpViews looks up with findViewById come from this layout.
	 */
	@Override
	public void initContentView() {
		setContentLayout(R.layout.activity_lcb_finance_info,
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void setUpViews() {
		app = (AipApplication) getApplication();
		if (getIntent().getExtras() != null) {
			orgCode = getIntent().getStringExtra("LCJG");
			merchantCode = getIntent().getStringExtra("LCSH");
			productCode = getIntent().getStringExtra("CPDM");
		}
		getTitleBar().setTitle("理财宝");

		incomeText = findViewById(R.id.tv_income);
		totalFundText = findViewById(R.id.tv_total_fund);
		yieldText = findViewById(R.id.tv_qr);
		aboutLayout = findViewById(R.id.ll_about_lcb);
		ruleExplainLayout = findViewById(R.id.rl_rule_explain);
		availableBankLayout = findViewById(R.id.rl_vailable_bank);
		latestRevenueLayout = findViewById(R.id.ll_latest_revenue);
		latestRevenueLayout.setOnClickListener(this);
		redeemButton = findViewById(R.id.btn_redeem);
		applyFundButton = findViewById(R.id.btn_apply_fund);
		shareImage = findViewById(R.id.iv_lcb_share);
		shareImage.setOnClickListener(this);
		fivePercentImage = findViewById(R.id.iv_five_percent);
		productList = findViewById(R.id.lv_bflc);
		// The title bar's right button becomes the entry to the transaction list: -1 and -2 are
		// MATCH_PARENT and WRAP_CONTENT, so it fills the bar's height and wraps its text.
		Button lcbTransListButton = getTitleBar().getRightBtn();
		android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) lcbTransListButton
				.getLayoutParams();
		layoutParams.height = -1;
		layoutParams.width = -2;
		lcbTransListButton.setLayoutParams(layoutParams);
		lcbTransListButton.setText("明细");
		lcbTransListButton.setVisibility(View.VISIBLE);
		lcbTransListButton.setOnClickListener(this);
		incomeText.setOnClickListener(this);
		totalFundText.setOnClickListener(this);
		yieldText.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		ruleExplainLayout.setOnClickListener(this);
		availableBankLayout.setOnClickListener(this);
		redeemButton.setOnClickListener(this);
		applyFundButton.setOnClickListener(this);
		productAdapter = new InvestmentAdapter(activity, productItems);
		productList.setAdapter(productAdapter);
		productList.setOnItemClickListener(productItemClickListener);
		// Setting the flag here makes the onResume that follows creation run the first asset
		// query.
		needLoad = true;
		setFinishAction(LCBFinanceInfoActivity.class.getSimpleName());

	}
	AdapterView.OnItemClickListener productItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions index productItems directly, and index 0 holds the header entry that
			// onSuccess inserts.
			FinancialProduct product = productItems.get(position);
			// When daily is false the product opens its redeemAddress as a web page; otherwise the
			// bank code picks the native screen.
			if (!product.daily) {// 跳转URL

				MerchantWebActivity.openWithUrl(activity,product.redeemAddress);

			} else {// 跳转详情页面
				// "C" and "G" open their own detail screens and "F" opens this same screen for
				// another product, each logging a "huilicai" event; any other code does nothing.
				if ("C".equals(product.bank)) {
					DJSProductDetailActivity.start(activity, product.productName, product.productCode, product.productType, product.institution, product.reviewer);
					Map<String, String> mapDJS = new HashMap<String, String>();
					mapDJS.put("local", "理财缤纷购-大金所");// 点击
					MobclickAgent.onEvent(activity, "huilicai", mapDJS);
				} else if ("F".equals(product.bank)) {
					Map<String, String> mapLCB = new HashMap<String, String>();
					mapLCB.put("local", "理财缤纷购-理财宝");// 点击
					MobclickAgent.onEvent(activity, "huilicai", mapLCB);
					LCBFinanceInfoActivity.start(activity, product.institution, product.reviewer, product.productCode);

				} else if ("G".equals(product.bank)) {
					Map<String, String> mapBYB = new HashMap<String, String>();
					mapBYB.put("local", "理财缤纷购-半月宝");// 点击
					MobclickAgent.onEvent(activity, "huilicai", mapBYB);
					BYBProductDetailActivity.start(activity, product.productName, product.productCode, product.productType, product.institution, product.reviewer);
				}
			}

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before the query, so later resumes skip reloading until something
		// sets needLoad to true again; the field is public and static, so code outside this
		// instance can do that.
		if (needLoad) {
			needLoad = false;
			queryLcbDetail();
		}
	}

	// 显示理财提示窗
	@SuppressLint("InflateParams")
	private void showHintDialog() {
		// The close icon in this layout is routed to the iv_close_popu case of onClick, which
		// dismisses the dialog.
		View view = LayoutInflater.from(this).inflate(
				R.layout.popu_lcb_finance_info, null);
		view.findViewById(R.id.iv_close_popu).setOnClickListener(this);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		dialog = new Dialog(this, R.style.custom_dialog_lcb_hint);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams attr = dialogWindow.getAttributes();
		// The dialog takes 80% of the screen width, for example 864 px on a 1080 px wide display.
		attr.width = (int) (metric.widthPixels * 0.8);
		dialogWindow.setAttributes(attr);
		dialog.show();
		// 标识已经弹出理财提示窗，以后不需要再弹
		CacheUtils.put("lcbFirstIn", false);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 我的资产
		case R.id.tv_total_fund:
		// btn_right shares this branch; both open the transaction list with an empty product code,
		// so LCBTransListActivity queries by org code only.
		case R.id.btn_right:
			LCBTransListActivity.start(activity, orgCode, "");
			break;
		// 理财金额
		case R.id.tv_income:
			break;
		case R.id.tv_qr:
		case R.id.ll_latest_revenue:
			// Nothing happens until the asset query has succeeded. Once it has, the yield history
			// (QTSYL) and WFSY go across as one JSON string, and LJSY and ZYSY go as plain
			// strings.
			if (userAsset != null) {
				JsonObject jo = new JsonObject();
				jo.put("WFSY", userAsset.getWFSY());
				jo.put("QTSYL", userAsset.getQTSYL());
				XLBProductInfoActivity.start(activity,
						LCBFinanceInfoActivity.class.getSimpleName(), "理财宝", ""
								+ userAsset.getLJSY(), ""
								+ userAsset.getZYSY(), jo.toString());
			}
			break;
		// 赎回
		case R.id.btn_redeem:
			// The second argument is false for redeem and true for buy in (below). onSuccess
			// enables this button only for an opened account with holdings above zero.
			LCBTransferInOutActivity.start(activity, false, orgCode,
					merchantCode, productCode, false);
			break;
		// 申购基金
		case R.id.btn_apply_fund:
			// userAsset is still null if the asset query has not returned or has failed.
			if (ObjectUtils.isEmpty(userAsset)) {
				showShortToast("系统繁忙，请稍后再试");
				return;
			}
			if (userAsset.isSFKH()) {
				Map<String, String> mapLCBInto = new HashMap<String, String>();
				mapLCBInto.put("local", "理财宝转入");// 点击
				MobclickAgent.onEvent(activity, "huilicai", mapLCBInto);
				LCBTransferInOutActivity.start(activity, true, orgCode,
						merchantCode, productCode, false);
			} else {
				// No account opened yet: the card lookup's result arrives in onSuccess under
				// "doQueryLatestBindBankCard".
				queryLatestBindCard();
			}
			break;
		// 分享
		case R.id.iv_lcb_share:
			if (userAsset == null) break;
			// SFFX values "1" to "3" match the three banners set in onSuccess; "0" hides the
			// image, and any other value does nothing here.
			if ("1".equals(userAsset.getSFFX())) {
				AgreementH5Activity
						.startAgreement(activity, 10027);
			} else if ("2".equals(userAsset.getSFFX())) {
				AgreementH5Activity
						.startAgreement(activity, 10028);
			} else if ("3".equals(userAsset.getSFFX())) {
				AgreementH5Activity
						.startAgreement(activity, 10029);
			}
			break;
		// 关于理财宝
		case R.id.ll_about_lcb:
			if (userAsset == null) break;
			AgreementH5Activity
					.startAgreementWithUrl(activity,
							10022,
							userAsset.getCPSM());
			break;
		// 收益规则说明
		case R.id.rl_rule_explain:
			if (userAsset == null) break;
			AgreementH5Activity.startAgreementWithUrl(activity,
					10023, userAsset.getSYGZ());
			break;
		// 查看可用银行卡
		case R.id.rl_vailable_bank:
			HLCSupportCardListActivity.start(activity, merchantCode, false);
			break;
		// 关闭对话框
		case R.id.iv_close_popu:
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 理财宝用户资产查询
	 */
	private void queryLcbDetail() {
		JsonObject jo = new JsonObject();
		jo.put("YHBH", app.constants.userId);
		jo.put("SHBH", merchantCode);
		jo.put("JGBH", orgCode);
		jo.put("CPDM", productCode);
		// The flag string passed to the handler is what routes the response to the matching branch
		// of onSuccess.
		WalletApi.invokeR1007_0001_27(activity, jo , new ActionResponseHandler(
				this, "doQueryLCBDetail"));
	}

	/**
	 * 查询最后绑定银行卡信息
	 */
	private void queryLatestBindCard() {
		JsonObject jo = new JsonObject();
		jo.put("YHBH", app.constants.userId);
		jo.put("SHBH", merchantCode);
		// BDKZ is always sent as "01" for this lookup.
		jo.put("BDKZ", "01");
		WalletApi.invokeR1007_0001_15(activity, jo , new ActionResponseHandler(
				this, "doQueryLatestBindBankCard"));
	}

	@Override
	public void onRequestStart() {
		// Both queries on this screen show the loading dialog here and dismiss it in
		// onRequestFinish.
		showLoadingDialog();
	}

	@Override
	public void onRequestFinish() {
		dismissLoadingDialog();
	}

	@Override
	public void onSuccess(JsonObject response, String flag) {
		if ("doQueryLCBDetail".equals(flag)) {
			userAsset = new LCBUserAssetVo(response);
			// Income comes from ZYSY and holdings from CYZC, both converted with
			// MoneyFormat.fenToYuan.
			incomeText.setText(MoneyFormat.fenToYuan(userAsset.getZYSY() + ""));
			totalFundText
					.setText(MoneyFormat.fenToYuan(userAsset.getCYZC() + ""));
			if (!ObjectUtils.isEmpty(userAsset.getQTSYL())
					&& userAsset.getQTSYL().length() > 0) {
				// Only the last entry of QTSYL is shown. Its SYL is multiplied by 100 and rounded
				// half up to three decimals: 0.0345678 becomes "3.457%", and a missing SYL gives
				// "0.000%". An empty history leaves the text as it was.
				JsonObject json = userAsset.getQTSYL().optJSONObject(
						userAsset.getQTSYL().length() - 1); // 第七日年化收益率
				yieldText
						.setText(DecimalFormatUtils.formatDecimal(
								json.optDouble("SYL", 0.0) * 100, "0.000", 3,
								RoundingMode.HALF_UP) + "%");
			}
			// Redeem requires both an opened account and holdings (CYZC) above zero.
			if (userAsset.isSFKH() && userAsset.getCYZC() > 0) {
				redeemButton.setEnabled(true);
			} else {
				redeemButton.setEnabled(false);
			}
			if ("0".equals(userAsset.getSFFX())) {// 没有分享
				shareImage.setVisibility(View.GONE);
				fivePercentImage.setVisibility(View.GONE);
			} else {
				shareImage.setVisibility(View.VISIBLE);
				if ("1".equals(userAsset.getSFFX())) {
					shareImage.setImageResource(R.drawable.hlc_share_banner01);
					fivePercentImage.setVisibility(View.GONE);
				} else if ("2".equals(userAsset.getSFFX())) {
					shareImage.setImageResource(R.drawable.hlc_share_banner02);
					fivePercentImage.setVisibility(View.GONE);
				} else if ("3".equals(userAsset.getSFFX())) {
					shareImage.setImageResource(R.drawable.hlc_share_banner03);
					fivePercentImage.setVisibility(View.VISIBLE);
				}
			}
			JsonArray json = response.optJSONArray("LCCP");
			if (!ObjectUtils.isEmpty(json) && json.length() > 0) {
				// The list is rebuilt with a header entry first and then one entry per LCCP
				// product, so each response replaces the previous rows.
				productItems.clear();
				productItems.add(new FinancialProduct(true, null));
				for(int i=0; i<json.length(); i++){
					productItems.add(new FinancialProduct(false, json.optJSONObject(i)));
				}
				// The list gets a fixed height that fits every row: 81.5 per product plus 30 for
				// the header, before CommonUtils.scaleDimension. For three products that is 81.5 ×
				// 3 + 30 = 274.5.
				float itemHeight = 163.0f / 2;
				float headerHeight = 30;
				float mm = itemHeight * (productItems.size() - 1);
				int moveSca = CommonUtils.scaleDimension(activity, mm + headerHeight);// 折算后的高度
				ViewGroup.LayoutParams indicatorParams = productList
						.getLayoutParams();
				indicatorParams.height = moveSca;
				productList.setLayoutParams(indicatorParams);
				productList.setVisibility(View.VISIBLE);
				productAdapter.notifyDataSetChanged();
			} else {
				productList.setVisibility(View.GONE);
			}
			// The flag defaults to true and showHintDialog stores false, so the hint appears on
			// the first successful load only.
			if (CacheUtils.getBoolean("lcbFirstIn", true)) {// 第一次进入显示说明
				showHintDialog();
			}

		} else if ("doQueryLatestBindBankCard".equals(flag)) {
			LastBindBankCardInfoVo lastBindCardInfoVo = new LastBindBankCardInfoVo(response);
			// With no card number returned, confirming the dialog opens AddCardActivity. The
			// extras carry the phone number, the merchant code, the "LCB" member code and this
			// class's name as the screen to return to.
			if (ObjectUtils.isEmpty(lastBindCardInfoVo.getYHKH())) {// 未绑卡
				new CustomDialog(activity).showSingleButton("", "", "您尚未绑卡或者绑定的卡不支持，请先完成绑卡", "确认", new CustomDialog.SingleButtonListener() {
					
					@Override
					public void onOkListener() {
						Bundle bundle = new Bundle();
						bundle.putString("account", app.constants.phoneNumber);
						bundle.putString("CJF_SHBH", merchantCode);
						bundle.putString("merberCode", "LCB");
						bundle.putString("toBackActivity", LCBFinanceInfoActivity.class.getSimpleName());
						LCBFinanceInfoActivity.this.startActivity4(AddCardActivity.class, bundle, false);
						
					}
				});
			} else {
				// With a card on record, the card info and all three codes are passed on to the
				// binding screen.
				LCBBindCardActivity.start(activity, lastBindCardInfoVo,
						orgCode, merchantCode, productCode);
			}
		}
	}

	@Override
	public void onResponse(String flag) {

	}

	@Override
	public void onFailure(JsonObject error, String flag) {
		// Failures of either query show the server's message field in a dialog.
		CustomDialog.showMessage(activity, error.optString("message"));
	}

	/**
	 * These extra keys must match the ones setUpViews reads: LCJG, LCSH and CPDM.
	 */
	public static void start(Activity activity, String orgCode,
			String merchantCode, String productCode) {
		Intent intent = new Intent(activity, LCBFinanceInfoActivity.class);
		intent.putExtra("LCJG", orgCode);
		intent.putExtra("LCSH", merchantCode);
		intent.putExtra("CPDM", productCode);
		activity.startActivity(intent);
	}

}
