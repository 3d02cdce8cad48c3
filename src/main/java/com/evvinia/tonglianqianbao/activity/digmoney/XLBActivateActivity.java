/*
 * Shows one product page in one of two states: an activation prompt when there are no activated
 * assets, or the asset totals plus a seven-day yield figure when there are. Assets come either
 * from the launching intent or from the assets request that onResume sends while the static
 * needRefresh flag is set. The assets response rebuilds AssetsInfo and calls refreshView. For
 * activated assets, refreshView also sends the product request, whose response fills the yield
 * text and keeps the raw JSON for the product-detail screen. Clicks open the redemption, help,
 * finance-info, product-info, activation and purchase-web screens, or switch the purchase/redeem
 * tab.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.AssetsInfo;
import com.evvinia.tonglianqianbao.activity.base.AgreementH5Activity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.merchant.MerchantWebActivity;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.evvinia.tonglianqianbao.util.DecimalFormatUtils;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.ui.ToastUtil;
import com.dratania.ofa.activity.BaseActivity;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class XLBActivateActivity extends BaseActivity implements OnClickListener,
		ApiCallback {

	// 是否需要刷新该页面
	public static boolean needRefresh = true;

	private Button applyButton;// 我要激活
	private RelativeLayout unactivateLayout;// 未激活布局
	private RelativeLayout activateLayout;// 已激活布局
	private Button confirmButton;// 确定按钮
	private LinearLayout totalFundLayout;// 总资产
	private LinearLayout qrsyLayout;// 七日年化

	private TextView wfText;
	private TextView incomeText;
	private TextView qrText;

	/**
	 * Stays null until it is supplied by the intent or by the assets response. refreshView treats
	 * null the same as not activated.
	 */
	private AssetsInfo assets = null;

	@Override
	public void initCommon() {
		setContentView2(R.layout.activity_xzb_info, 3);
	}

	@Override
	public void initExtra() {
		getTitlebar().setTitle("薪利宝");
		app = (AipApplication) getApplication();
		unactivateLayout = findViewById(R.id.rl_unactivate);
		applyButton = findViewById(R.id.btn_activate_apply);
		applyButton.setOnClickListener(this);
		activateLayout = findViewById(R.id.rl_activate);
		totalFundLayout = findViewById(R.id.ll_total_fund);
		totalFundLayout.setOnClickListener(this);
		qrsyLayout = findViewById(R.id.ll_qrsy);
		qrsyLayout.setOnClickListener(this);

		wfText = findViewById(R.id.tv_wf);
		qrText = findViewById(R.id.tv_qr);
		purchaseTab = findViewById(R.id.tv_purchase);
		purchaseTab.setOnClickListener(this);
		redemptTab = findViewById(R.id.tv_redempt);
		redemptTab.setOnClickListener(this);
		fundInfoText = findViewById(R.id.tv_fund_info);
		confirmButton = findViewById(R.id.btn_true);
		neiGouImage = findViewById(R.id.iv_nei_gou);
		leftLine = findViewById(R.id.v_left_line);
		rightLine = findViewById(R.id.v_right_line);
		confirmButton.setOnClickListener(this);
		neiGouImage.setOnClickListener(this);

		incomeText = findViewById(R.id.tv_income); // 累计收益

		// The refreshLayout extra defaults to true. With no assets passed, the flag is forced true
		// so onResume fetches them. Otherwise the page is drawn at once from the passed assets,
		// and onResume refetches only if the caller asked for it.
		if (getIntent() != null) {
			needRefresh = getIntent().getBooleanExtra("refreshLayout", true);
			assets = (AssetsInfo) getIntent().getSerializableExtra("assets");
			if (ObjectUtils.isEmpty(assets)) {
				needRefresh = true;
			} else {
				refreshView();
			}
		}
	}

	/**
	 * 更新薪利宝的页面信息
	 */
	private void refreshView() {
		// The not-activated branch also reuses the title bar's right button as a help link sized
		// to its text. Its click is handled by this class's onClick.
		if (assets == null || !assets.isActivated()) {
			unactivateLayout.setVisibility(View.VISIBLE);
			activateLayout.setVisibility(View.GONE);
			Button btn_title_right = getTitlebar().getRightBtn();
			LayoutParams params = (LayoutParams) btn_title_right.getLayoutParams();
			params.width = LayoutParams.WRAP_CONTENT;
			params.height = LayoutParams.MATCH_PARENT;
			btn_title_right.setText("帮助中心");
			btn_title_right.setVisibility(View.VISIBLE);
			btn_title_right.setOnClickListener(this);
		} else {
			// The product request is sent every time the activated state is drawn, so the yield
			// text is refreshed together with the totals.
			requestProductInfo();
			unactivateLayout.setVisibility(View.GONE);
			activateLayout.setVisibility(View.VISIBLE);

			getTitlebar().getRightBtn().setVisibility(View.GONE);
			// Amounts are turned into strings and converted by MoneyFormat.fenToYuan before
			// display.
			wfText.setText(MoneyFormat.fenToYuan(assets.getTotalAmount() + ""));
			incomeText.setText(MoneyFormat.fenToYuan(assets.getIncome() + ""));
		}
	}

	/**
	 * 请求薪利宝资产信息
	 */
	private void requestAssetsInfo() {
		JsonObject params = new JsonObject();
		params.put("YHBH", app.constants.userId);
		// The tag string given to the handler is what onSuccess uses to tell this response apart
		// from the product response.
		WalletApi.invokeR1007_0001_03(activity, params, new ActionResponseHandler(this,
				"xzbAssetsInfo"));
	}

	private void requestProductInfo() {
		JsonObject params = new JsonObject();
		// The query date is one day before today, in the compact date pattern. The product code
		// fields are fixed values.
		params.put("CXRQ", DateTimeUtils.formatDateOffset(DateTimeUtils.COMPACT_DATE_PATTERN, -1));
		params.put("CPLX", "01");
		params.put("CPDM", "000359");
		params.put("CPMC", "易理财货币基金");
		WalletApi.invokeR1007_0001_08(activity, params, new ActionResponseHandler(this,
				"xzbProductInfo"));
	}

	@Override
	public void onSuccess(JsonObject response, String tag) {
		if ("xzbAssetsInfo".equals(tag)) {
			JsonArray dataList = response.getJsonArray("CPDM");
			// An empty or missing CPDM array is treated as an error: the user gets a toast and the
			// page closes.
			if (ObjectUtils.isEmpty(dataList) || dataList.length() <= 0) {
				showLongToast("获取薪利宝信息为空");
				finish();
				return;
			} else {
				// Each non-null entry replaces assets and redraws the page, so the last non-null
				// entry is what stays on screen.
				for (int i = 0; i < dataList.length(); i++) {
					JsonObject dataMap = dataList.getJsonObject(i);
					if (dataMap != null) {
						assets = new AssetsInfo(2, dataMap);
						refreshView();
					}
				}
			}
		} else if ("xzbProductInfo".equals(tag)) {
			// Kept so that the ll_qrsy click can pass it to XLBProductInfoActivity. It stays ""
			// until this response arrives.
			productJson = response.toString();
			JsonArray dataList = response.getJsonArray("QTSYL");
			if (ObjectUtils.isEmpty(dataList) || dataList.length() <= 0) {
				return;
			} else {
				// Only the last element of the QTSYL array is used. Its SYL value is multiplied by
				// 100, so 0.025 becomes 2.5, then formatted with pattern "0.000" and a "%"
				// appended.
				JsonObject dataMap = dataList.getJsonObject(dataList.length() - 1);
				if (!ObjectUtils.isEmpty(dataMap)) {
					qrText.setText(DecimalFormatUtils.formatDecimalDown(dataMap.getDouble("SYL") * 100.0, "0.000", 3) + "%");
				}
			}
		}
	}

	@Override
	public void onFailure(JsonObject response, String tag) {
		// Both requests share this handler, so any failure shows the server's message field.
		ToastUtil.show(activity, response.getString("message"));
	}

	@Override
	public void onRequestStart() {
		// The loading indicator wraps every request sent from this screen.
		showLoading();
	}

	@Override
	public void onRequestFinish() {
		dismissLoading();
	}

	private AipApplication app;
	private ImageView neiGouImage;
	private TextView fundInfoText; // 基金信息
	private TextView purchaseTab;// 申购
	private TextView redemptTab;// 赎回
	private View leftLine;// 左边下划线
	private View rightLine;// 右边下划线

	private String productJson = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_true:
			// The btn_true case opens the redemption screen.
			XLBMyRedemptionActivity.launch(activity);
			break;
		case R.id.btn_right:
			AgreementH5Activity.startAgreement(activity, 10018);
			break;
		case R.id.ll_total_fund: // 总资产
			XLBFinanceInfoActivity.launch(activity, assets);
			break;
		case R.id.ll_qrsy:// 七日年化
			XLBProductInfoActivity.start(activity, XLBActivateActivity.class.getSimpleName(), "薪利宝",
					assets.getTotalAmount() + "", assets.getIncome() + "", productJson);
			break;
		case R.id.btn_activate_apply:
			openActivity(XLBActivateSMSActivity.class);
			break;
		case R.id.iv_nei_gou:
			// Acts only when the application-wide activated flag is set. It opens the purchase web
			// page and records an analytics event tagged with this entry point.
			if (app.constants.xlbActivated) {
				MerchantWebActivity.openWithUrl(activity, AppConstants.NEI_GOU_URL);
				Map<String, String> map = new HashMap<String, String>();
				map.put("local", "内购网");
				MobclickAgent.onEvent(activity, "huilicai", map);
			}
			break;
		case R.id.tv_purchase:
			// The selected tab gets the ime_text_color0 text color and the global_title_bg
			// underline. The other tab gets the muted colors, and the info text switches to the
			// matching string.
			purchaseTab.setTextColor(getResources().getColor(R.color.ime_text_color0));
			redemptTab.setTextColor(getResources().getColor(R.color.alert_line_color));
			leftLine.setBackgroundResource(R.color.global_title_bg);
			rightLine.setBackgroundResource(R.color.bill_icon_nodata_bg);
			fundInfoText.setText(R.string.xlb_fund_bonus_info);
			break;
		case R.id.tv_redempt:
			redemptTab.setTextColor(getResources().getColor(R.color.ime_text_color0));
			purchaseTab.setTextColor(getResources().getColor(R.color.alert_line_color));
			leftLine.setBackgroundResource(R.color.bill_icon_nodata_bg);
			rightLine.setBackgroundResource(R.color.global_title_bg);
			fundInfoText.setText(R.string.xlb_fund_redeem_info);
			break;
		}
	}

	/**
	 * 启动 薪利宝激活
	 * 
	 * @param activity
	 * @param assets
	 *            薪利宝信息
	 * @param needRefresh
	 *            true：需要 false：不需要
	 */
	public static void launch(Activity activity, AssetsInfo assets,
			boolean needRefresh) {
		// The extra keys must match the ones read in initExtra: "assets" and "refreshLayout".
		Intent intent = new Intent(activity, XLBActivateActivity.class);
		intent.putExtra("assets", assets);
		intent.putExtra("refreshLayout", needRefresh);
		activity.startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needRefresh) {
			// The flag is cleared before the request, so later resumes do not refetch until
			// another screen sets it again.
			needRefresh = false;
			requestAssetsInfo();
		}
	}

	@Override
	public void onResponse(String tag) {
		// This callback shows the cancel string.
		showShortToast(R.string.cancel);
	}
}
