/*
 * Shows the holdings, rate, terms and date timeline of one short-term finance product. From here
 * the user can reach transfer-in, redemption, the transaction list, in-transit records and the
 * product's document pages. setUpViews stores the intent extras and wires the click handlers;
 * onResume sends the detail query, whose reply builds assetVo and fills the views in onSuccess.
 * The revenue, rate and document rows do nothing until that reply has arrived. The charge button
 * either opens transfer-in directly or first runs the bound-card query, whose reply is also
 * handled in onSuccess and told apart by item code.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.AddCardActivity;
import com.evvinia.tonglianqianbao.activity.base.AgreementH5Activity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.quick.ScanningResultActivity;
import com.evvinia.tonglianqianbao.adapter.bean.FinanceProductVo;
import com.evvinia.tonglianqianbao.adapter.bean.LCBUserAssetVo;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.DecimalFormatUtils;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

public class BYBProductDetailActivity extends BaseActivity implements
		OnClickListener, ApiCallback {
	private final static String TAG20 = BYBProductDetailActivity.class.getSimpleName();

	/**
	 * Built from the detail reply in onSuccess and null until then; the click handlers check it
	 * before use.
	 */
	private LCBUserAssetVo assetVo; // 产品信息
	private String orgCode; // 机构编号
	private String productCode; // 产品代码
	/**
	 * Passed on to the detail and bound-card queries, the add-card screen and the transfer
	 * screens.
	 */
	private String reviewNo;
	private String productType; //产品类型
	private String productName; //产品名称

	private FinanceProductVo financeProduct; // 从 Intent 传入的理财产品信息

	private AipApplication app;

	/**
	 * 产品收益
	 */
	private TextView revenueView;
	/**
	 * 持有金额
	 */
	private TextView holdAmountView;
	/**
	 * 七日年化
	 */
	private TextView rateView;
	/**
	 * 锁定期
	 */
	private TextView lockPeriod;
	/**
	 * 起始金额
	 */
	private TextView startAmount;
	/**
	 * 递增单位
	 */
	private TextView increaseUnit;
	/**
	 * 收益支付方式
	 */
	private TextView payMethod;
	private TextView collectStart;
	private TextView collectEnd;
	private TextView valueStart;
	private TextView valueEnd;

	private RelativeLayout financeRuleLayout;
	private RelativeLayout productManualLayout;
	private RelativeLayout riskLayout;
	private RelativeLayout faqLayout;

	private Button redeemButton;
	private Button chargeButton;
	private LinearLayout onwayLayout;
	/**
	 * 在途金额
	 */
    private TextView pendingAmount;

	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_byb_product_detail, 3);
	}

	@Override
	public void setUpViews() {
		app = (AipApplication) getApplication();
		// Fields and views are only set up when extras are present; without extras none of the
		// view fields is assigned.
		if (getIntent().getExtras() != null) {
			productName = getIntent().getStringExtra("CPMC");
			productCode = getIntent().getStringExtra("CPDM");
			productType = getIntent().getStringExtra("CPLX");
			orgCode = getIntent().getStringExtra("JGID");
			reviewNo = getIntent().getStringExtra("SHBH");

			financeProduct = (FinanceProductVo) getIntent().getSerializableExtra("lcb_finance");

			getTitlebarView().setTitle("短期理财");

			// Reuses the titlebar's right button as a '明细' link, sized to its text and to the full
			// bar height, with clicks going to onClick.
			Button rightBtn = getTitlebarView().getRightBtn();
			LayoutParams params = (LayoutParams) rightBtn.getLayoutParams();
			params.height = LayoutParams.MATCH_PARENT;
			params.width = LayoutParams.WRAP_CONTENT;
			rightBtn.setLayoutParams(params);

			rightBtn.setText("明细");
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setOnClickListener(this);

			revenueView = findViewById(R.id.tv_product_revenue);
			revenueView.setOnClickListener(this);

			holdAmountView = findViewById(R.id.tv_hold_amount);
			holdAmountView.setOnClickListener(this);

			pendingAmount = findViewById(R.id.tv_pending_amount);

			rateView = findViewById(R.id.tv_product_rate);
			rateView.setOnClickListener(this);

			lockPeriod = findViewById(R.id.tv_lock_period);
			startAmount = findViewById(R.id.tv_start_amount);
			increaseUnit = findViewById(R.id.tv_increase_unit);
			payMethod = findViewById(R.id.tv_pay_method);
			collectStart = findViewById(R.id.tv_collect_start);
			collectEnd = findViewById(R.id.tv_collect_end);
			valueStart = findViewById(R.id.tv_value_start);
			valueEnd = findViewById(R.id.tv_value_end);

			financeRuleLayout = findViewById(R.id.rl_finance_rule);
			financeRuleLayout.setOnClickListener(this);
			productManualLayout = findViewById(R.id.rl_product_manual);
			productManualLayout.setOnClickListener(this);
			riskLayout = findViewById(R.id.rl_risk_introduce);
			riskLayout.setOnClickListener(this);
			faqLayout = findViewById(R.id.rl_faq);
			faqLayout.setOnClickListener(this);

			redeemButton = findViewById(R.id.btn_byb_redeem);
			redeemButton.setOnClickListener(this);

			chargeButton = findViewById(R.id.btn_byb_charge);
			chargeButton.setOnClickListener(this);

			onwayLayout = findViewById(R.id.ll_onway);
			onwayLayout.setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		// The query runs on every resume rather than once in setUpViews, so the figures shown are
		// fetched again after returning from the transfer, redemption or add-card screens.
		queryProductDetail();
		super.onResume();
	}

	/**
	 * 查询理财产品详细信息
	 */
	private void queryProductDetail() {
		JsonObject json = new JsonObject();
		json.put("YHBH", app.constants.userId);
		json.put("SHBH", reviewNo);
		json.put("JGBH", orgCode);
		// CXRQ is today's date in the compact pattern, the same pattern onSuccess uses to parse
		// the reply's dates.
		json.put("CXRQ", DateTimeUtils
				.getCurrentTime(DateTimeUtils.COMPACT_DATE_PATTERN));
		json.put("CPDM", productCode);
		json.put("CPLX", productType);
		json.put("CPMC", productName);
		WalletApi.invokeR1007_0001_27(activity, json,
				new ActionResponseHandler(this, "doQueryBYBProductDetail"));
	}

	/**
	 * 查询最近一次的绑定卡操作
	 */
	private void queryBindBankCard() {
		JsonObject json = new JsonObject();
		json.put("YHBH", app.constants.userId);
		json.put("SHBH", reviewNo);
		// The reply comes back to onSuccess under the item code doQueryLatestBindBankCard.
		WalletApi.invokeR1007_0001_15(activity, json,
				new ActionResponseHandler(this, "doQueryLatestBindBankCard"));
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
	public void onSuccess(JsonObject responseJson, String itemCode) {
		// Both queries share this callback, so the item code picks the branch.
		if ("doQueryBYBProductDetail".equals(itemCode)) {
			assetVo = new LCBUserAssetVo(responseJson);
			if (null == assetVo) {
				showShortToast("获取半月宝产品信息为空");
			} else {
				// Holdings and the redeem button are only updated when isSFKH is true; otherwise
				// the layout's own values remain.
				if (assetVo.isSFKH()) {
					revenueView.setText(MoneyFormat.fenToYuan(""
						+ assetVo.getZYSY()));
					holdAmountView.setText(MoneyFormat.fenToYuan(""
						+ assetVo.getCYZC()));
					pendingAmount.setText(MoneyFormat.fenToYuan(""
							+ assetVo.getZTZJ()));

					redeemButton.setEnabled(true);
				}

				// The rate is taken from index 6 of QTSYL, its seventh entry. A missing entry or a
				// missing SYL gives 0.0.
				JsonObject rateEntry = assetVo.getQTSYL().optJsonObject(6);
				double rateValue = null == rateEntry ? 0.0 : rateEntry.optDouble("SYL", 0.0);
				if (ObjectUtils.isEmpty(rateValue)) {
					showShortToast("产品最近收益率未返回");
				} else {
					// SYL is scaled by 100 and shown with three decimals, rounded half-up: 0.0325
					// becomes 3.25, shown as '3.250%'.
					rateView.setText(DecimalFormatUtils.formatDecimal(rateValue * 100,
							"0.000", 3, RoundingMode.HALF_UP) + "%");
					// The terms and the timeline are filled only in this branch, together with the
					// rate.
					lockPeriod.setText(assetVo.getSDRQ() + "天");
					startAmount.setText(MoneyFormat.fenToYuan("" + assetVo.getQSJE()) + "元");
					increaseUnit.setText(MoneyFormat.fenToYuan("" + assetVo.getDZJE()) + "元");

					payMethod.setText("理财宝份额转换");

					// Each date arrives in the compact pattern and is reformatted to DATE_PATTERN
					// beneath a label on its own line.
					collectStart.setText("转入\n" + DateTimeUtils.reformatDate(DateTimeUtils.COMPACT_DATE_PATTERN,
							DateTimeUtils.DATE_PATTERN, assetVo.getZRRQ()));
					collectEnd.setText("起息\n" + DateTimeUtils.reformatDate(DateTimeUtils.COMPACT_DATE_PATTERN,
							DateTimeUtils.DATE_PATTERN, assetVo.getQXRQ()));
					valueStart.setText("首笔收益到账\n" + DateTimeUtils.reformatDate(DateTimeUtils.COMPACT_DATE_PATTERN,
							DateTimeUtils.DATE_PATTERN, assetVo.getSYRQ()));
					valueEnd.setText("可自由转出\n" + DateTimeUtils.reformatDate(DateTimeUtils.COMPACT_DATE_PATTERN,
							DateTimeUtils.DATE_PATTERN, assetVo.getZCRQ()));
				}
			}
		} else if ("doQueryLatestBindBankCard".equals(itemCode)) {
			// An empty YHKH leads to a dialog whose confirm opens AddCardActivity with the
			// account, reviewNo and this class's simple name as toBackActivity. Otherwise
			// transfer-in opens directly.
			if (ObjectUtils.isEmpty(responseJson.optString("YHKH"))) {
				new CustomDialog(activity).showSingleButton(
						"",
						"",
						"您尚未绑卡或者绑定的卡不支持，请先完成绑卡",
						"确认",
						new CustomDialog.SingleButtonListener() {

							@Override
							public void onOkListener() {
								Bundle bundle = new Bundle();
								bundle.putString("account", app.constants.accountNo);
								bundle.putString("CJF_SHBH", reviewNo);
								bundle.putString("toBackActivity",
										BYBProductDetailActivity.class.getSimpleName());
								startActivity4(AddCardActivity.class, bundle, false);
							}
						});
			} else {
				BYBTransferInOutActivity.start(activity, true, orgCode,
						reviewNo, productCode, false);
			}
		}
	}

	@Override
	public void onFailure(JsonObject responseJson, String itemCode) {
		CustomDialog.showMessage(activity, responseJson.optString("message"));
	}

	@Override
	public void onResponse(String itemCode) {
		showShortToast(R.string.cancel);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Revenue and rate both open the product info screen. WFSY and QTSYL are packed into a
			// JSON string and passed along with LJSY and ZYSY as text.
			case R.id.tv_product_revenue:
			case R.id.tv_product_rate:
				if (null != assetVo) {
					JsonObject json = new JsonObject();
					json.put("WFSY", assetVo.getWFSY());
					json.put("QTSYL", assetVo.getQTSYL());
					XLBProductInfoActivity.start(
							activity,
							BYBProductDetailActivity.class.getSimpleName(),
							"短期理财", "" + assetVo.getLJSY(),
							"" + assetVo.getZYSY(), json.toString());
				}
				break;
			// The holding amount and btn_right both open the transaction list for this institution
			// and product.
			case R.id.tv_hold_amount:
			case R.id.btn_right:
				LCBTransListActivity.start(activity, orgCode, productCode);
				break;
			case R.id.ll_onway:
				// The in-transit row reuses the record screen with inTransit set to true.
				BYBLockRecordActivity.start(activity, true, orgCode, productCode);
				break;
			case R.id.rl_finance_rule:
				if (null == assetVo) {
					break;
				}
				// Rule text is routed by its form. A trimmed value ending in .pdf goes to the
				// system ACTION_VIEW handler, and one starting with http opens in
				// AgreementH5Activity. Anything else is shown as indented text in
				// ScanningResultActivity after the static isProjectDesc flag is set.
				if (assetVo.getSYGZ().trim().endsWith(".pdf")) {
					// 若收益规则为pdf 则打开pdf网页进行查看

					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(assetVo.getSYGZ().trim());
					intent.setData(content_url);
					startActivity(intent);
				} else if (assetVo.getSYGZ().trim().startsWith("http")) {
					AgreementH5Activity.startAgreementWithUrl(activity, 10010, assetVo.getSYGZ());
				} else {
					ScanningResultActivity.isProjectDesc = true; // 协议标记
					Bundle bundle = new Bundle();
					bundle.putString("result", "     " + assetVo.getSYGZ());
					startActivity4(ScanningResultActivity.class, bundle, false);
				}
				break;
			case R.id.rl_product_manual:
				if (null == assetVo) {
					break;
				}
				// This value is neither trimmed nor checked for .pdf, unlike the rule and risk
				// rows; only an http prefix selects the H5 page.
				if (assetVo.getCPSM().startsWith("http")) {
					AgreementH5Activity.startAgreementWithUrl(activity, 10010, assetVo.getCPSM());
				} else {
					ScanningResultActivity.isProjectDesc = true; // 协议标记
					Bundle bundle = new Bundle();
					bundle.putString("result", "     " + assetVo.getCPSM());
					startActivity4(ScanningResultActivity.class, bundle, false);
				}
				break;
			case R.id.rl_risk_introduce:
				if (null == assetVo) {
					break;
				}
				// Same three-way routing as the finance rule, applied to FXTS.
				if (assetVo.getFXTS().trim().endsWith(".pdf")) {
					// 若风险提示为pdf 则打开pdf网页进行查看

					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(assetVo.getFXTS().trim());
					intent.setData(content_url);
					startActivity(intent);
				} else if (assetVo.getFXTS().trim().startsWith("http")) {
					AgreementH5Activity.startAgreementWithUrl(activity, 10010, assetVo.getFXTS());
				} else {
					ScanningResultActivity.isProjectDesc = true; // 协议标记
					Bundle bundle = new Bundle();
					bundle.putString("result", "     " + assetVo.getFXTS());
					startActivity4(ScanningResultActivity.class, bundle, false);
				}
				break;
			case R.id.rl_faq:
				AgreementH5Activity.startAgreement(activity, 10026);

				break;
			case R.id.btn_byb_redeem:
				// Opens the transfer screen with the transfer-in flag false; this case adds no
				// check, and the button is set enabled in onSuccess when isSFKH is true.
				BYBTransferInOutActivity.start(activity, false, orgCode, reviewNo, productCode, false);
				break;
			case R.id.btn_byb_charge:
				// When isSFKH is true, an analytics event is logged and transfer-in opens
				// directly. Otherwise, including before the detail reply has arrived, the
				// bound-card query decides the next step.
				if (null != assetVo && assetVo.isSFKH()) {
					Map<String, String> umengMap = new HashMap<String, String>();
					umengMap.put("local", "半月宝转入");
					com.umeng.analytics.MobclickAgent.onEvent(activity, "huilicai", umengMap);
					BYBTransferInOutActivity.start(activity, true, orgCode, reviewNo, productCode, false);
				} else {
					queryBindBankCard();
				}
				break;
		}
	}

	/**
	 * The extra keys written here must match those read in setUpViews.
	 */
	public static void start(Activity activity, String productName, String productCode, String productType, String orgCode, String reviewNo) {
		// No lcb_finance extra is written here, so financeProduct stays null when the screen is
		// opened through this method.
		Intent intent = new Intent(activity, BYBProductDetailActivity.class);
		intent.putExtra("CPMC", productName);
		intent.putExtra("CPDM", productCode);
		intent.putExtra("CPLX", productType);
		intent.putExtra("JGID", orgCode);
		intent.putExtra("SHBH", reviewNo);
		activity.startActivity(intent);
	}
}
