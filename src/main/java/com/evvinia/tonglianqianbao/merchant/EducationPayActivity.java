/*
 * Hosts a fee-payment website in four tabbed WebViews and turns the home page's pay and bind-card
 * calls into native wallet flows. Setup reads the function type and sysid from the intent and asks
 * the server to sign the user's data. On success it appends that sign to each tab URL and loads
 * the home tab. Pay calls from the page create an external order; the reply then opens either the
 * payment screen, whose result arrives in onActivityResult, or a password dialog followed by a
 * direct pay. Results go back to the page as javascript: URLs, sent at once or held in
 * pendingPayResultJs or bindCardResult until onResume. Every server reply arrives through the
 * ApiCallback methods, told apart by the method tag given to each ActionResponseHandler.
 */
package com.evvinia.tonglianqianbao.merchant;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.AddCardActivity;
import com.evvinia.tonglianqianbao.activity.account.BillCountActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.pay.PayCombinationActivity;
import com.evvinia.tonglianqianbao.pay.PayController;
import com.evvinia.tonglianqianbao.pay.QrStateActivity;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CardNumberFormatter;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.dratania.ofa.httpclient.crypto.HexUtils;
import com.evvinia.tonglianqianbao.web.WebViewConfigurator;
import com.dratania.ofa.utils.DeviceInfo;
import com.dratania.ofa.utils.Logger;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JSONException;
import com.dratania.ofa.utils.json.JsonObject;

import java.io.UnsupportedEncodingException;

/**
 * Implements ApiCallback itself, so one onSuccess and one onFailure serve the sign, order-creation
 * and pay requests. Fields such as orderNo, orderMoney and the tab URLs carry data from one of
 * those steps to the next.
 */
public class EducationPayActivity extends BaseActivity implements View.OnClickListener, ApiCallback{

	private static final String TAG = EducationPayActivity.class.getSimpleName();
	private WebView homeWebView;
	private WebView infoWebView;
	private WebView detailWebView;
	private WebView outWebView;
	private TextView homeTab;
	private TextView infoTab;
	private TextView detailTab;
	private TextView outTab;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
	 * the first such press always only toasts.
	 */
	private long lastBackTime;
	private ProgressBar progressBar;
	/**
	 * Decides which button of the JS confirm dialog confirms. It starts true and is never
	 * reassigned in this class, so the left button confirms and the right one cancels.
	 */
	private boolean leftConfirmsOk = true;
	private AipApplication app;
	private CookieManager cookieManager;
	private WebSettings homeSettings;
	private WebSettings infoSettings;
	private WebSettings detailSettings;
	private WebSettings outSettings;
	/** 普通缴费 */
	public static final int FUNCTION_TYPE_NORMAL = 1002;
	/** 缴党费 */
	public static final int FUNCTION_TYPE_PARTY = 1003;
	/** 缴费页面的功能选择,有普通缴费,缴党费 */
	private int functionType = FUNCTION_TYPE_NORMAL;
	/**
	 * Set by startPay to the sysid the page passed, then given to PayCombinationActivity together
	 * with the order.
	 */
	private String payOrderKey = "";
	/** Host of the home page the app loads into homeWebView, and the page homeWebView now shows: the bridge serves only that host. */
	private volatile String homeHost;
	private volatile String shownUrl = "";
	
	@Override
	public void initContentView() {
		setContentView(R.layout.activity_education_web);
	}

	@Override
	public void setUpViews() {
		SoftKeyboardFixer.assistActivity(this);
		app = (AipApplication)getApplication();
		immersiveStatusBar = false;
		homeWebView = findViewById(R.id.pwv_education_home);
		infoWebView = findViewById(R.id.pwv_education_info);
		detailWebView = findViewById(R.id.pwv_education_detail);
		outWebView = findViewById(R.id.pwv_education_out);
		progressBar = findViewById(R.id.pb_web);
		WebViewConfigurator.configure(activity, homeWebView);
		WebViewConfigurator.configure(activity, infoWebView);
		WebViewConfigurator.configure(activity, detailWebView);
		WebViewConfigurator.configure(activity, outWebView);
		homeTab = findViewById(R.id.tv_education_home);
		infoTab = findViewById(R.id.tv_education_info);
		detailTab = findViewById(R.id.tv_education_detail);
		outTab = findViewById(R.id.tv_education_out);
		// All four views share one WebViewClient and one WebChromeClient, so those callbacks
		// compare the view argument wherever behaviour must differ per tab.
		homeWebView.setWebViewClient(webViewClient);
		infoWebView.setWebViewClient(webViewClient);
		detailWebView.setWebViewClient(webViewClient);
		outWebView.setWebViewClient(webViewClient);
		homeWebView.setWebChromeClient(webChromeClient);
		infoWebView.setWebChromeClient(webChromeClient);
		detailWebView.setWebChromeClient(webChromeClient);
		outWebView.setWebChromeClient(webChromeClient);
		homeWebView.getSettings().setJavaScriptEnabled(true);
		// Only homeWebView gets the bridge, so pages in the other three tabs cannot call it. Each
		// bridge method also checks the host of homeWebView's current page before acting.
		homeWebView.addJavascriptInterface(new InJavaScript(), "allinpaywallet");
		homeSettings = homeWebView.getSettings();
		infoSettings = infoWebView.getSettings();
		detailSettings = detailWebView.getSettings();
		outSettings = outWebView.getSettings();
		
		// The sync manager is created before CookieManager is used, as older Android versions
		// require. Accepting cookies on the process-wide CookieManager applies to all four views.
		CookieSyncManager.createInstance(activity);
		cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		
		homeTab.setOnClickListener(this);
		infoTab.setOnClickListener(this);
		detailTab.setOnClickListener(this);
		outTab.setOnClickListener(this);
		
		//先取出是否有传sysid过来
		sysId = getIntent().getStringExtra("sysid");
		// The extra key is spelled funcationType, matching start(). Any value other than
		// FUNCTION_TYPE_PARTY selects the normal URLs, but onSuccess signs and loads URLs only for
		// 1002 or 1003.
		functionType = getIntent().getIntExtra("funcationType", FUNCTION_TYPE_NORMAL);
		// homeHost is taken from the unsigned URL. appendSignParams only adds query parameters, so
		// the host still matches after signing.
		homeHost = Uri.parse(functionType == FUNCTION_TYPE_PARTY ? partyHomeUrl : homeUrl).getHost();
		// Must run after sysId is read, because the sign request and appendSignParams both put
		// sysId into what they build.
		requestGeneralSign();
		// Each view gets the same suffix, so every request from any tab carries the user's openId
		// in its User-Agent header.
		homeSettings.setUserAgentString(homeSettings.getUserAgentString() + "/appId/com.evvinia.tonglianqianbao/openId/" + app.constants.openId);
		infoSettings.setUserAgentString(infoSettings.getUserAgentString() + "/appId/com.evvinia.tonglianqianbao/openId/" + app.constants.openId);
		detailSettings.setUserAgentString(detailSettings.getUserAgentString() + "/appId/com.evvinia.tonglianqianbao/openId/" + app.constants.openId);
		outSettings.setUserAgentString(outSettings.getUserAgentString() + "/appId/com.evvinia.tonglianqianbao/openId/" + app.constants.openId);
	}

	@Override
	public void onClick(View v) {
		// Hides all four views before showing one, so only the tapped tab is visible. The out tab
		// leaves them all hidden and closes the screen. Each tap reloads the tab's URL, so the
		// page starts over even if the user had navigated inside it.
		homeWebView.setVisibility(View.GONE);
		infoWebView.setVisibility(View.GONE);
		detailWebView.setVisibility(View.GONE);
		outWebView.setVisibility(View.GONE);
		switch (v.getId()) {
		case R.id.tv_education_home:
			homeWebView.setVisibility(View.VISIBLE);
			homeWebView.loadUrl(functionType == FUNCTION_TYPE_PARTY ? partyHomeUrl : homeUrl);
			break;
		case R.id.tv_education_info:
			infoWebView.setVisibility(View.VISIBLE);
			infoWebView.loadUrl(functionType == FUNCTION_TYPE_PARTY ? partyInfoUrl : infoUrl);
			break;
		case R.id.tv_education_detail:
			detailWebView.setVisibility(View.VISIBLE);
			detailWebView.loadUrl(functionType == FUNCTION_TYPE_PARTY ? partyDetailUrl : detailUrl);
			break;
			/**
			 * 跳出webview的界面
			 */
		case R.id.tv_education_out:
			finish();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Page script calls these methods on a thread owned by WebView, not the UI thread. Each method
	 * returns early unless isTrustedPage passes.
	 */
	class InJavaScript{
		
		/**
		 * 教育缴费：创建外部订单后调起收银台
		 * @param sysid
		 * @param time
		 * @param version
		 * @param req
		 * @param sign
		 */
		@JavascriptInterface
		public void awPay(String sysid, String time, String version, String req,
				String sign) {
			if (!isTrustedPage()) {
				return;
			}
			// The createExternalOrder tag makes onSuccess open the payment screen once the order
			// exists.
			startPay(sysid, time, version, req, sign, "createExternalOrder");
		}
		
		/**
		 * 商户收银台缴费：创建外部订单后输入支付密码
		 * @param sysid
		 * @param time
		 * @param version
		 * @param req
		 * @param sign
		 */
		@JavascriptInterface
		public void awPaySHJF(final String sysid, final String time, final String version, final String req,
				final String sign) {
			if (!isTrustedPage()) {
				return;
			}
			// The SHJF tag makes onSuccess ask for the pay password instead and pay the order
			// directly through submitSHJFPay.
			startPay(sysid, time, version, req, sign, "createExternalOrderSHJF");
		}
		
		/**
		 * 教育缴费:添加银行卡
		 * @param shbh 商户编号
		 * @param cjbh 场景编号
		 */
		@JavascriptInterface
		public void awBindBankCard(String shbh, String cjbh) {
			if (!isTrustedPage()) {
				return;
			}
			// Both numbers are required. If either is empty the call stops here with a toast, and
			// bindCardResult keeps its old value.
			if (ObjectUtils.isEmpty(shbh) || ObjectUtils.isEmpty(cjbh)) {
				showShortToast("商户号或者场景编号不能为空");
				return;
			}
			AddCardActivity.startWithCjfShbh(activity, shbh, cjbh);
			// Marks a result of 3 right after the card screen starts. onResume reports 1, 2 or 3
			// to the page and then resets the field to 0, so the value seen on return is 3 unless
			// something else changes this static field first.
			bindCardResult = 3;
		}

		private boolean isTrustedPage() {
			// Compares hosts only, ignoring scheme, port, path and query, so any page on the home
			// page's host passes. shownUrl is kept up to date for homeWebView alone.
			return TextUtils.equals(Uri.parse(shownUrl).getHost(), homeHost);
		}
	}	

	/**
	 * Web页面的客户端
	 */
	WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.info(TAG, "shouldOverrideUrlLoading--->url = " + url);
			String htURL = "";
			// The download prefix differs between the test and live environments. A URL starting
			// with it is handed to the system through ACTION_VIEW instead of loading in the
			// WebView.
			if (AppConstants.Environment2.IS_TEST) {
				htURL = "http://203.0.113.19:8080/apmp/download";
			}else {
				htURL = "http://apmp.payment.example/mpm/download";
			}
			boolean val = false;
			if(!ObjectUtils.isEmpty(url) && url.startsWith(htURL)){
				Uri uris = Uri.parse(url);
		        Intent intents = new Intent(Intent.ACTION_VIEW, uris);
		        startActivity(intents);
				val = true;
			}else if(!ObjectUtils.isEmpty(url) && url.startsWith("appay://appayservice")){
				// Hands URLs with this scheme to whatever app handles them. A failure to start
				// one, such as no handler being installed, is swallowed, and the URL is still
				// consumed.
				try {
					Uri uris = Uri.parse(url);
			        Intent intents = new Intent(Intent.ACTION_VIEW, uris);
			        startActivity(intents);
				} catch (Exception e) {
				}
				val = true;
			}else if (!ObjectUtils.isEmpty(url) && url.startsWith("http://evvinia_wallet_back")) {
				// Navigating to this pseudo-URL closes the screen instead of loading anything.
				finish();
				val = true;
			}else{
				// Any other URL goes to the default, which returns false and lets the WebView load
				// it itself.
				val = super.shouldOverrideUrlLoading(view, url);
			}
			return val;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Updated both when a load starts and when it ends, so the bridge check follows the
			// newest main-frame URL that homeWebView has reported.
			if (view == homeWebView) {
				shownUrl = url;
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (view == homeWebView) {
				shownUrl = url;
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Logger.info(TAG, "onReceivedError--->errorCode = " + errorCode + "\ndescription = " + description + "\nfailingUrl = " + failingUrl);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			handler.cancel(); // 证书校验失败时不继续加载
			// After cancelling, the error is only logged; the page stays unloaded and no dialog
			// appears.
			Logger.info(TAG, "onReceivedSslError--->" + error);
		}
		
	};

	/**
	 * 处理JS对话框和加载进度
	 */
	WebChromeClient webChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar hides. Any lower value shows it again and sets its progress, so a new
			// load in any of the four views brings the bar back.
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				if (progressBar.getVisibility() == View.GONE) {
					progressBar.setVisibility(View.VISIBLE);
				}
				progressBar.setProgress(newProgress);
			}
			
			super.onProgressChanged(view, newProgress);
		}
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			Logger.info(TAG, "jsAlert message = " + message);
			// Returning true tells WebView that the app shows the alert. result.confirm must run
			// when OK is tapped, or the page's script stays blocked waiting for it.
			new CustomDialog(activity).showSingleButton("", "", message, "确定", new CustomDialog.SingleButtonListener() {
				
				@Override
				public void onOkListener() {
					result.confirm();
				}
			});
			return true;
		}
		
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			Logger.info(TAG, "onJsConfirm message = " + message);
			// Each button path calls exactly one of confirm or cancel, so the page's confirm()
			// always gets its boolean answer.
			new CustomDialog(activity).showDoubleButtonWithTitles("", "", message, "确定", "取消", new CustomDialog.DoubleButtonListener() {
				
				@Override
				public void onRightBtnListener() {
					if (leftConfirmsOk) {
						result.cancel();
					}else {
						result.confirm();
					}
				}
				
				@Override
				public void onLeftBtnListener() {
					if (leftConfirmsOk) {
						result.confirm();
					}else {
						result.cancel();
					}
				}
			});
			return true;
		}

	};

	@Override
	public void onBackPressed() {
		// Back goes to whichever of the first three views is shown. The out view is never made
		// visible here, so when none of the three is shown the screen closes at once.
		if (homeWebView.isShown()) {
			handleBack(homeWebView);
		}else if (infoWebView.isShown()) {
			handleBack(infoWebView);
		}else if (detailWebView.isShown()) {
			handleBack(detailWebView);
		}else {
			finish();
		}
	}
	
	/**
	 * 通用签名
	 */
	private void requestGeneralSign(){
		// Stored in a field so that appendSignParams puts into the URLs the same timestamp that
		// was sent for signing.
		timeStamp = DateTimeUtils.getCurrentTime(DateTimeUtils.DATE_TIME_PATTERN);
    	// Builds {sysid, timestamp, v, req:{service, method, param:{user fields}}}. service,
    	// method, headIconUrl and targetUrl are sent empty, and extMap carries the openId.
    	JsonObject userObject = new JsonObject();
		userObject.put("uuid", app.constants.uuid);
		userObject.put("nickName", app.constants.nickName);
		userObject.put("headIconUrl", "");
		userObject.put("targetUrl", "");
		userObject.put("timeStamp", timeStamp);
		userObject.put("mobileNo", app.constants.phoneNumber);
		userObject.put("deviceInfo", DeviceInfo.getDeviceInfo(activity));
		userObject.put("extMap", app.constants.openId);	
		JsonObject innerObject = new JsonObject();
		innerObject.put("service", "");
		innerObject.put("method", "");
		innerObject.put("param", userObject);
		JsonObject json = new JsonObject();
		json.put("sysid", sysId);
		json.put("timestamp", timeStamp);
		json.put("v", "1.0");
		json.put("req", innerObject);
		// The reply reaches onSuccess under the tag doGeneralSign. Until it arrives, none of the
		// tab URLs is signed.
		WalletApi.doGeneralSign(activity, json, new ActionResponseHandler(this, "doGeneralSign"));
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
	public void onSuccess(JsonObject json, String method) {
		// Each branch matches the tag given to the ActionResponseHandler that made the request.
		if ("createExternalOrder".equals(method)) {
			BillCountActivity.needRefresh = true;
			Logger.info(TAG, "创建外部订单号为--->" + json);
			// TLDD in the reply is the new order number. When businessType or subBusinessType is
			// empty, the payment screen gets 03 and 0304 instead. Request code 1001 routes its
			// result to onActivityResult.
			orderNo = json.getString("TLDD");
			PayCombinationActivity.startPayForResultFrom(activity, "2",
					orderNo, ObjectUtils.isEmpty(businessType) ? "03" : businessType, ObjectUtils.isEmpty(subBusinessType) ? "0304"
							: subBusinessType, orderMoney, payOrderKey,
					json.getString("SPBH"), 1001, EducationPayActivity.class.getSimpleName());
		}else if ("doGeneralSign".equals(method)) {
			// The reply holds the sign in mac and the signed data as hex in req. The decoded text
			// goes into each URL of the current function type: its home page loads now, and its
			// info and detail pages load when their tabs are tapped.
			dismissLoadingDialog();
			String mac = json.getString("mac");
			String req = json.getString("req");
			String reqResult = new String(HexUtils.hexToBytes(req));
			if (functionType == FUNCTION_TYPE_NORMAL) {
				homeUrl = appendSignParams(homeUrl, mac, reqResult);
				homeWebView.loadUrl(homeUrl);
				infoUrl = appendSignParams(infoUrl, mac, reqResult);
				detailUrl = appendSignParams(detailUrl, mac, reqResult);
			}else if (functionType == FUNCTION_TYPE_PARTY) {
				partyHomeUrl = appendSignParams(partyHomeUrl, mac, reqResult);
				homeWebView.loadUrl(partyHomeUrl);
				partyInfoUrl = appendSignParams(partyInfoUrl, mac, reqResult);
				partyDetailUrl = appendSignParams(partyDetailUrl, mac, reqResult);
				
			}
		}else if ("createExternalOrderSHJF".equals(method)) {
			// Keeps the order number for submitSHJFPay. The dialog shows orderMoney from the
			// startPay call that made this order.
			orderNo = json.getString("TLDD");
			new PayController(this).showPayPasswordDialogWithListener(orderMoney, "", 0L, "", new PayController.PayPasswordListener() {
				@Override
				public void onPayPwd(String pwd, String payOrderSn) {
					submitSHJFPay(pwd, payOrderSn);
				}
			});
		}else if ("onSHJFOrderTrue".equals(method)) {
			// 回调商户
			homeWebView.loadUrl(buildPayResultJs(json.toString()));
		}
		
	}

	@Override
	public void onFailure(JsonObject json, String method) {
		// Shows the server's message field for every failed request, whatever its tag.
		CustomDialog.showMessage(activity, json.getString("message"));
	}

	@Override
	public void onResponse(String method) {
		// Receives only the tag and shows the cancel string whatever the request was.
		showShortToast(R.string.cancel);
	}
	
	/**
	 * 封装签名请求参数 
	 * @param url
	 * @param sign
	 * @param req
	 */
	private String appendSignParams(String url, String sign, String req){
		// Joins with & when the URL already has a query, and with ? otherwise. For example, a URL
		// ending in /index becomes /index?sysid=…&sign=…&timestamp=…&v=1.0&req=…&appversion=1,
		// with sysid, sign, timestamp and req percent-encoded by Uri.encode.
		StringBuffer sb = new StringBuffer();
		if (url.contains("?")) {
			sb.append(url).append("&");
		}else {
			sb.append(url).append("?");
		}
		sb.append("sysid=").append(Uri.encode(sysId)).append("&")
		.append("sign=").append(Uri.encode(sign)).append("&")
		.append("timestamp=").append(Uri.encode(timeStamp)).append("&")
		.append("v=").append("1.0").append("&")
		.append("req=").append(Uri.encode(req)).append("&")
		.append("appversion=").append("1");
		return sb.toString();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.info("EducationPayActivity", "支付结果返回");
		// 1001 is the request code passed to PayCombinationActivity. A null data intent takes the
		// else branch, like any other request code, and reloads all three tabs.
		if (requestCode == 1001 && data != null) {
			// Cleared first, so a result that fails to parse leaves nothing for onResume to send.
			pendingPayResultJs = "";
			boolean isReduce = false;
			String message = "";
			String ZFSJ = "";
			String bankDesc = "";
			long tradeMoney = 0L;
			long userFee = 0L;
			boolean hasRandomBonus = false;
			long randomBonusType = 0L;
			long randomBonusAmount = 0L;
			boolean hasFixedBonus = false;
			long fixedBonusType = 0L;
			long fixedBonusAmount = 0L;
			boolean hasOrderBonus = false;
			long orderBonusType = 0L;
			long orderBonusAmount = 0L;
			try {
				String str = data.getStringExtra("msg");
				JsonObject json = new JsonObject(str);
				Long orderState = json.getLong("orderState");
				// An orderState that is missing or not 99 takes the bonus path. Exactly 99 takes
				// the card path, which reports tradeMoney and a bank description built from
				// bankName and accountNo.
				if (ObjectUtils.isEmpty(orderState) || !orderState.equals(99L)) 
				{
					 isReduce = json.getBoolean("isReduce");
							 message = json.getString("message");
							 // The message doubles as the pending page result. onResume, which
							 // runs after onActivityResult, passes it through buildPayResultJs.
							 pendingPayResultJs = message;
					ZFSJ = json.getString("ZFSJ");
					userFee = json.getLong("userFee");
					hasRandomBonus = json.getBoolean("hasRandomBonus");
					randomBonusType = json.getLong("randomBonusType");
					randomBonusAmount = json.getLong("randomBonusAmount");
					hasFixedBonus = json.getBoolean("hasFixedBonus");
					fixedBonusType = json.getLong("fixedBonusType");
					fixedBonusAmount = json.getLong("fixedBonusAmount");
					hasOrderBonus = json.getBoolean("hasOrderBonus");
					orderBonusType = json.getLong("orderBonusType");
					orderBonusAmount = json.getLong("orderBonusAmount");
					
					app.constants.isReduce = isReduce;
					//返回非空且为成功时才显示结果页
					String codeStr = data.getStringExtra("code");
					
					// The result screen opens only when the code extra is 0000. Other codes still
					// store isReduce and the pending message.
					if ("0000".equals(codeStr)) {
						 QrStateActivity.startWithAllBonuses(activity, "10007", "1", "示例支付", 0, orderMoney - 0, isReduce, pendingPayResultJs, ZFSJ, "", userFee, hasRandomBonus, randomBonusType, randomBonusAmount, hasFixedBonus, fixedBonusType, fixedBonusAmount, hasOrderBonus, orderBonusType, orderBonusAmount);
					}
				}
				else
				{
					tradeMoney = json.getLong("tradeMoney");
					bankDesc = json.getString("bankName") + "(" + CardNumberFormatter.removeSpaces(json.getString("accountNo")) +")" ;
					
					//返回非空且为成功时才显示结果页
					String codeStr = data.getStringExtra("code");
					if ("0000".equals(codeStr)) {
						QrStateActivity.start(activity, "10007", "3", "示例支付", 0L, tradeMoney, false, "", "", bankDesc, 0L);
					}				
				}
			
			} catch (Exception e) {
				// Any exception while reading the result is logged and toasted. The home page
				// reloads below either way.
				Logger.info(TAG, "支付结果解析失败--->" + e);
				showShortToast("支付结果解析失败");
			}
			
			// The home tab of the current function type reloads after every 1001 result, whether
			// or not it parsed.
			homeWebView.loadUrl((functionType == FUNCTION_TYPE_PARTY) ? partyHomeUrl : homeUrl);
		}else {
			// Any other return reloads all three tabs of the current function type.
			homeWebView.loadUrl((functionType == FUNCTION_TYPE_PARTY) ? partyHomeUrl : homeUrl);
			infoWebView.loadUrl((functionType == FUNCTION_TYPE_PARTY) ? partyInfoUrl : infoUrl);
			detailWebView.loadUrl((functionType == FUNCTION_TYPE_PARTY) ? partyDetailUrl : detailUrl);
		}
	}
	
	/******************************************** private api start  ********************************************/
	private String orderNo;
	/** 原业务类型 - 商户类型 */
	private String businessType;
	/** 原子业务类型 - 商户子类型*/
	private String subBusinessType;
	/**
	 * Set by startPay from param.orderMoney, which defaults to 0 when absent. It is a Long, so it
	 * is null before the first pay call.
	 */
	private Long orderMoney;
	private String sysId;
	/** 字符集 */
	private final String charset = "utf-8";
	private String timeStamp = "";
	
	/**
	 * Tab URLs for each function type and environment. onSuccess replaces the current type's set
	 * with signed forms, and onClick and onActivityResult load whichever set functionType selects.
	 */
	private String homeUrl = MerchantWebActivity.localPage(AppConstants.Environment2.IS_TEST ? "http://test.shop.example:33803/ZHZFEdu2/Home/index" : "http://edu.payment.example/mobileWeb/Home/index");
	private String infoUrl = MerchantWebActivity.localPage(AppConstants.Environment2.IS_TEST ? "http://test.shop.example:33803/ZHZFEdu2/Student/Index" : "http://edu.payment.example/mobileWeb/Student/Index");
	private String detailUrl = MerchantWebActivity.localPage(AppConstants.Environment2.IS_TEST ? "http://test.shop.example:33803/ZHZFEdu2/Transaction/transactionlist" : "http://edu.payment.example/mobileWeb/Transaction/transactionlist");
	private String partyHomeUrl = MerchantWebActivity.localPage(AppConstants.Environment2.IS_TEST ? "http://test.shop.example:33803/Party/Home/index" : "http://edu.payment.example/mobileWeb/Party/Home/index");
	private String partyInfoUrl = MerchantWebActivity.localPage(AppConstants.Environment2.IS_TEST ? "http://test.shop.example:33803/Party/Student/Index" : "http://edu.payment.example/mobileWeb/Party/Student/Index");
	private String partyDetailUrl = MerchantWebActivity.localPage(AppConstants.Environment2.IS_TEST ? "http://test.shop.example:33803/Party/Transaction/transactionlist" : "http://edu.payment.example/mobileWeb/Party/Transaction/transactionlist");
	
	/**
	 * 支付返回后，在onResume中回传给web页面的结果
	 */
	private String pendingPayResultJs = "";
	
	/**
	 * 提交商户收银台支付
	 * @param pwd 支付密码
	 * @param paySn
	 */
	private void submitSHJFPay(String pwd, String paySn) {
		JsonObject json = new JsonObject();
		json.put("TLDD", orderNo);  
		json.put("YHBH", app.constants.uuid);
		json.put("ZFMM", pwd);
		// The onSHJFOrderTrue tag makes onSuccess hand the whole reply to buildPayResultJs and
		// send the result to the home page.
		WalletApi.payExternalOrder(activity, paySn, json, new ActionResponseHandler(this, "onSHJFOrderTrue"));
	}
	
	/**
	 * 商户支付：创建外部订单
	 * @param sysId
	 * @param time
	 * @param V
	 * @param REQ
	 * @param SIGN
	 * @param interfaceMethod
	 */
	private void startPay(String sysId, String time, String V, String REQ, String SIGN, String interfaceMethod){
		try {
			// 解析输入的json格式
			JsonObject req = new JsonObject(REQ);
			// A JSON parse error jumps instead to the JSONException catch with a toast. In either
			// case no order is created.
			if (ObjectUtils.isEmpty(req)) {
				showShortToast("传入支付信息为空");
				return;
			}
			payOrderKey = sysId;
			/**
			 * 订单金额
			 */
			JsonObject param = req.getObject("param");
			orderMoney = param.optLong("orderMoney", 0L);
			/** 企业业务子类型 */
			subBusinessType = param.getString("subBusinessType");
			// A subBusinessType longer than two characters sets businessType to its first two
			// characters, so 0304 gives 03. Shorter or empty values leave businessType as an
			// earlier call set it.
			if (!ObjectUtils.isEmpty(subBusinessType) && subBusinessType.length() > 2) {
				businessType = subBusinessType.substring(0, 2);
			}
			// A zero, negative or missing amount stops here with a toast, before any request is
			// sent.
			if (orderMoney <= 0) {
				showShortToast("支付金额不能小于等于0元");
				return;
			}
			JsonObject json = new JsonObject();
			json.put("YHBH", app.constants.uuid);
			json.put("SYSID", sysId);
			json.put("TIME", time);
			json.put("SIGN", SIGN);
			// REQ is sent as the hex of its GBK bytes, while sysid, time, sign and v are sent as
			// the page gave them; the page's own sign is passed through unchanged.
			json.put("REQ", HexUtils.toHex(REQ.getBytes("GBK")));
			json.put("V", V);
			// 创建外部订单
			WalletApi.createExternalOrder(activity, json, new ActionResponseHandler(this, interfaceMethod));
		} catch (UnsupportedEncodingException e) {
			showShortToast(e.getMessage());
			e.printStackTrace();
		} catch (JSONException e) {
			showShortToast(e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Static, so it is shared across instances and other screens. 0 means nothing is pending.
	 */
	public static int bindCardResult = 0;
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs on first start and after every return. Clearing each pending value once it
		// is sent means it reaches the page at most once.
		if (!ObjectUtils.isEmpty(pendingPayResultJs)) {
			homeWebView.loadUrl(buildPayResultJs(pendingPayResultJs));
			pendingPayResultJs = "";
		}
		if (bindCardResult == 1 || bindCardResult == 2 || bindCardResult == 3) {
			// For example, a value of 3 runs javascript:awBindBankCardResult('3').
			homeWebView.loadUrl("javascript:awBindBankCardResult('" + bindCardResult + "')");
			bindCardResult = 0;
		}
	}
	
	/**
	 * 构造支付结果给web页面的Js
	 * @param payResultStr
	 * @return 异常情况走cancel方法
	 */
	private String buildPayResultJs(String payResultStr) {
		String js;
		// Null or empty input, like any failure below, tells the page that the payment was
		// cancelled.
		if (ObjectUtils.isEmpty(payResultStr)) {
			js = "javascript:awPayCancel()";
		}else {
			
			try {
				JsonObject json = new JsonObject(payResultStr);
				StringBuffer buffer = new StringBuffer();
				String RPS = json.getString("RPS");
				//给web页面解密
				String decodePayResult = new String(HexUtils.hexToBytes(RPS), "GBK");
				// 转义后再放入JS字符串
				decodePayResult = decodePayResult.replace("\\", "\\\\").replace("'", "\\'");
				// Builds javascript:awPayFinish('SYSID', 'TIME', 'V', 'decoded RPS', 'SIGN') from
				// the reply's fields.
				buffer.append("javascript:awPayFinish('")
				.append(json.getString("SYSID")).append("', '")
				.append(json.getString("TIME")).append("', '")
				.append(json.getString("V")).append("', '")
				.append(decodePayResult).append("', '")
				.append(json.getString("SIGN")).append("')");
				js = buffer.toString();
			} catch (Exception e) {
				// 解析失败按取消支付处理
				js = "javascript:awPayCancel()";
			}
		}
		return js;
	}
	/************************************************ private api end ************************************************/
	
	/**
	 * 退出弹框
	 * @param view
	 */
	private void handleBack(WebView view) {
		// Web history comes first. Only on the view's first page does the double-press rule apply:
		// presses at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms only toast twice.
		if (view.canGoBack()) {
			view.goBack();
		}else {
			if (System.currentTimeMillis() - lastBackTime > 2000) {
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				lastBackTime = System.currentTimeMillis();
			}else {
				finish();
			}
		}
	}
	
	/**
	 * 启动
	 * @param context
	 * @param functionType
	 * @param sysId
	 */
	public static void start(Context context, int functionType, String sysId) {
		// The extra keys funcationType and sysid must match what setUpViews reads.
		Intent intent = new Intent(context, EducationPayActivity.class);
		intent.putExtra("funcationType", functionType);
		intent.putExtra("sysid", sysId);
		context.startActivity(intent);
	}
}
