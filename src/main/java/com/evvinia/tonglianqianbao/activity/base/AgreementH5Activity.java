/*
 * Shows a web page inside the app, chosen by an integer type code carried in the launching intent.
 * The static start methods put that code, and for custom types a "url" extra, into the intent;
 * setUpViews builds the WebView and asks getAgreementUrl for the address, which is a test or
 * production address depending on AppConstants.Environment2.IS_TEST. The WebView client catches a
 * go-back link and a holiday share link, and a JavaScript bridge lets the page close the screen,
 * share through ShareHelper, or open other app functions. Back navigation walks the page history
 * before closing the screen.
 */
package com.evvinia.tonglianqianbao.activity.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.digmoney.LCBFinanceInfoActivity;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.merchant.ActivityDownloadListener;
import com.evvinia.tonglianqianbao.merchant.MerchantWebActivity;
import com.evvinia.tonglianqianbao.merchant.SoftKeyboardFixer;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.ShareHelper;
import com.evvinia.tonglianqianbao.web.WebViewConfigurator;
import com.dratania.ofa.utils.Logger;
import com.dratania.ofa.utils.json.JsonObject;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 协议H5页面
 */
@SuppressLint("SetJavaScriptEnabled")
public class AgreementH5Activity extends BaseActivity implements
		View.OnClickListener, ApiCallback {

	/**
	 * Type codes read from the "agreementType" extra by getAgreementUrl. They are not declared in
	 * numeric order (10013 comes after 10014, and 10027 to 10029 come after 10033), so check the
	 * whole list before adding one, because two equal codes would make duplicate case labels that
	 * do not compile.
	 */
	public static final int INVITE_RULE = 10007;

	public static final int HAPPY_YEAR_STEP1 = 10008;

	public static final int ALLBUS_AGREEMENT = 10009;

	public static final int CUSTOM_URL = 10010;

	public static final int PAYCODE_USEBOOK = 10011;

	public static final int CONSTRUCTION_BANK_AGREEMENT = 10012;

	public static final int MERCHANTS_BANK_AGREEMENT = 10014;

	public static final int KPXY_AGREEMENT = 10013;

	public static final int OIL_RECHARGE_ERROR_HINT = 10015;

	public static final int CHINA_BANK_AGREEMENT = 10016;

	public static final int AGRICULTURAL_BANK_AGREEMENT = 10017;

	public static final int HELP_CENTER = 10018;

	public static final int XINLIBAO_AGREEMENT = 10019;

	public static final int SHANGHAI_BANK_AGREEMENT = 10020;

	public static final int HUAXIA_BANK_AGREEMENT = 10021;

	/**
	 * getAgreementUrl treats CUSTOM_URL_P and CUSTOM_URL_Q exactly like CUSTOM_URL and loads the
	 * caller's "url" extra.
	 */
	public static final int CUSTOM_URL_P = 10022;

	public static final int CUSTOM_URL_Q = 10023;

	public static final int LICAIBAO_AGREEMENT = 10024;

	public static final int LCB_FAQ1 = 10025;

	public static final int LCB_FAQ2 = 10026;

	public static final int LCCPTG_PRODUCT_DES = 10030;

	public static final int LCCPTG_FLJF = 10031;

	public static final int REPAY_AGREEMENT = 10032;

	public static final int QUESTION_PAGE = 10033;

	public static final int LCB_SHARE1 = 10027;

	public static final int LCB_SHARE2 = 10028;

	public static final int LCB_SHARE3 = 10029;

	public static final int TRANBANK_AGREEMENT = 10002;

	public static final int PAY_AGREEMENT = 10003;

	public static final int SERVICE_AGREEMENT = 10004;

	public static final int TLQB_AGREEMENT = 10005;

	public static final int LJHB_PROMOTION = 10006;

	/** 未知协议 */
	public static final int UNKNOWN_AGREEMENT = 99999;

	private static final String TAG = AgreementH5Activity.class.getSimpleName();

	/**
	 * Created in setUpViews and used afterwards by the back handling in onBackPressed and onClick.
	 */
	private WebView webView;
	private ProgressBar progressBar;
	/**
	 * Supplies the user fields used in links and share records: recommendUuid, realName, userId
	 * and phoneNumber from app.constants.
	 */
	private AipApplication app;
	private ShareHelper shareHelper;

	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_merchant_web, 3);
	}

	@Override
	public void setUpViews() {
		// With no intent there is no type to read, so setup stops before any view is bound and the
		// screen closes.
		if (getIntent() == null) {
			showShortToast("获取数据为空");
			finish();
			return;
		}
		SoftKeyboardFixer.assistActivity(this);
		shareHelper = new ShareHelper(this);
		app = (AipApplication) getApplication();
		webView = findViewById(R.id.pwv_merchant_web);
		progressBar = findViewById(R.id.pb_web);
		WebViewConfigurator.configure(activity, webView);
		WebSettings webSettings = webView.getSettings();
		// Keeps the WebView's default agent string and adds a suffix naming the app package, so
		// pages receive both.
		webSettings.setUserAgentString(webSettings.getUserAgentString()
				+ "/appId/com.evvinia.tonglianqianbao");
		webSettings.setJavaScriptEnabled(true);
		// Registered before loadUrl below, so the bridge is already present when the first page
		// loads.
		webView.addJavascriptInterface(new InJavaScript(), "allinpaywallet");

		webView.setDownloadListener(new ActivityDownloadListener(this));
		getTitlebarView().getLeftBtn().setOnClickListener(this);

		// Turns the title bar's right button into a close button that fills the bar height and is
		// as wide as its text.
		Button btn = getTitlebarView().getRightBtn();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btn
				.getLayoutParams();
		layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		btn.setLayoutParams(layoutParams);
		btn.setText("关闭");
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(this);

		// A null address means an unknown type code or a custom type started without a "url"
		// extra. In that case only a toast appears and nothing is loaded.
		String url = getAgreementUrl();
		if (url != null) {
			webView.loadUrl(MerchantWebActivity.localPage(url));
		} else {
			showShortToast("获取页面协议错误");
		}

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedSslError(WebView view,
					android.webkit.SslErrorHandler handler,
					android.net.http.SslError error) {
				// Cancelling stops the page from loading when its certificate check fails.
				handler.cancel();// 证书校验失败时不继续加载
				Logger.debug(TAG, "https证书校验失败");
			}

			@Override
			public void onPageStarted(WebView view, String url,
					android.graphics.Bitmap favicon) {
				Logger.debug(TAG, "==================webview url ---> " + url);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.debug(TAG, "shouldOverrideUrlLoading--->url = " + url);
				// Matched with contains, so any link that includes the marker closes the screen.
				// Returning true keeps the WebView from trying to navigate to the marker.
				if (url.contains("evvinia://goback.html")) {
					finish();
					return true;
				} else if (url.contains("http://qb.evvinia.com/")) {// 处理分享
					Uri uri = Uri.parse(url);
					String shareUrl = null;
					if (AppConstants.Environment2.IS_TEST) {
						shareUrl = "http://122.227.225.142:23603/service/gateway/api/happyYearStep2.jsp?recommendUuid="
								+ app.constants.recommendUuid
								+ "&context="
								+ Uri.encode(uri.getQueryParameter("context"))
								+ "&name=" + Uri.encode(uri.getQueryParameter("name"));
					} else {
						shareUrl = "https://qianbao.evvinia.com/service/gateway/api/happyYearStep2.jsp?recommendUuid="
								+ app.constants.recommendUuid
								+ "&context="
								+ Uri.encode(uri.getQueryParameter("context"))
								+ "&name=" + Uri.encode(uri.getQueryParameter("name"));
					}
					shareHelper
							.setContent(
									uri.getQueryParameter("name")
											+ "给您发来拜年红包，错过再要等一年！",
									"iphone手机、酷炫产品送不停，快来试试手气吧！",
									shareUrl);
					shareHelper.showShareBoardWithSms();
					return true;
				} else {
					// Every other link goes to the default handling, which lets the WebView load
					// it in place.
					return super.shouldOverrideUrlLoading(view, url);
				}
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				Logger.debug(TAG, "h5 title is --->" + title);
				// A title longer than 10 characters sets the title text to size 14. Nothing here
				// restores the size, so later short titles keep the smaller text.
				if (title != null && title.length() > 10) {
					getTitlebarView().getTitleView().setTextSize(14);
				}
				// A null or empty page title is shown as an empty title instead of the text
				// "null".
				getTitlebarView().setTitle(
						com.dratania.ofa.utils.ObjectUtils.isEmpty(title) ? "" : title);

			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar hides at 100 and reappears with the current value when a new load
				// reports less than 100.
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
		});

	}

	private String getAgreementUrl() {
		String url = null;
		// A missing extra defaults to UNKNOWN_AGREEMENT, which reaches the default branch. Any
		// code without a case also returns null, and the caller handles null with a toast.
		int agreementType = getIntent().getIntExtra("agreementType",
				UNKNOWN_AGREEMENT);
		switch (agreementType) {
		case TRANBANK_AGREEMENT:

			if (AppConstants.Environment2.IS_TEST) {
				url = "http://192.168.103.67/ets/html/payment/agreement/tlwallet/tranbankAgree.html";
			} else {
				url = "https://cashier.evvinia.com/ets/html/payment/agreement/tlwallet/tranbankAgree.html";
			}
			break;
		case PAY_AGREEMENT:
			if (AppConstants.Environment2.IS_TEST) {
				url = "http://192.168.103.67/ets/html/payment/agreement/tlwallet/payAgree.html";
			} else {
				url = "https://cashier.evvinia.com/ets/html/payment/agreement/tlwallet/payAgree.html";
			}
			break;
		case LJHB_PROMOTION:
			// No IS_TEST check here, so test and production builds use the same address.
			// INVITE_RULE below is the same.
			url = "https://qianbao.evvinia.com/huodong/ljhb.html";
			break;
		case TLQB_AGREEMENT:
			if (AppConstants.Environment2.IS_TEST) {
				url = "http://192.168.11.147/ets/html/tlwallet/tlqb.html";
			} else {
				url = "https://cashier.evvinia.com/ets/html/tlwallet/tlqb.html";
			}
			break;
		case SERVICE_AGREEMENT:
			if (AppConstants.Environment2.IS_TEST) {
				url = "http://192.168.103.67/ets/html/payment/agreement/tlwallet/serviceAgree.html";
			} else {
				url = "https://cashier.evvinia.com/ets/html/payment/agreement/tlwallet/serviceAgree.html";
			}
			break;
		case INVITE_RULE:// 邀请规则页面地址
			url = "https://qianbao.evvinia.com/invite/rule.html";
			break;
		case HAPPY_YEAR_STEP1:
			if (AppConstants.Environment2.IS_TEST) {
				// Built from app.constants at the moment the page opens, so it carries the current
				// user's recommendUuid and realName as query values.
				url = "http://122.227.225.142:23603/service/gateway/api/happyYearStep1.jsp?recommendUuid="
						+ app.constants.recommendUuid
						+ "&name=" + app.constants.realName;
			} else {
				url = "https://qianbao.evvinia.com/service/gateway/api/happyYearStep1.jsp?recommendUuid="
						+ app.constants.recommendUuid
						+ "&name=" + app.constants.realName;
			}
			break;
		case ALLBUS_AGREEMENT:
			if (AppConstants.Environment2.IS_TEST) {
				url = "http://122.227.225.142:23603/service/gateway/api/base/allbusAgree.jsp";
			} else {
				url = "https://cashier.evvinia.com/ets/html/payment/agreement/tlwallet/allbusAgree.html";
			}
			break;
		case CUSTOM_URL:
			// The "url" extra is set only by startAgreementWithUrl. With startAgreement this
			// branch returns null.
			url = getIntent().getStringExtra("url");
			break;
		case PAYCODE_USEBOOK:
			if (AppConstants.Environment2.IS_TEST) {
				url = "http://192.168.103.67/ets/html/payment/agreement/tlwallet/paycodeusebook.html";
			} else {
				url = "https://cashier.evvinia.com/ets/html/payment/agreement/tlwallet/paycodeusebook.html";
			}
			break;
		case CONSTRUCTION_BANK_AGREEMENT:
			if (AppConstants.Environment2.IS_TEST) {
				url = "http://192.168.103.67/ets/html/payment/agreement/tlwallet/bank/constructionBankAgreement.html";
			} else {
				url = "https://cashier.evvinia.com/ets/html/payment/agreement/tlwallet/bank/constructionBankAgreement.html";
			}
			break;
		case KPXY_AGREEMENT:
			if (AppConstants.Environment2.IS_TEST) {
				url = "http://192.168.103.67/ets/html/payment/agreement/tlwallet/kpxy.html";
			} else {
				url = "https://cashier.evvinia.com/ets/html/payment/agreement/tlwallet/kpxy.html";
			}
			break;
		case MERCHANTS_BANK_AGREEMENT:
			if (AppConstants.Environment2.IS_TEST) {
				url = "http://192.168.103.67/ets/html/payment/agreement/tlwallet/bank/merchantsBankAgreement.html";
			} else {
				url = "https://cashier.evvinia.com/ets/html/payment/agreement/tlwallet/bank/merchantsBankAgreement.html";
			}
			break;
		case OIL_RECHARGE_ERROR_HINT:
			// A page bundled in the app's assets, the same in both environments.
			url = "file:///android_asset/oil_recharge_error_hint.html";
			break;
		case CHINA_BANK_AGREEMENT:
			if (AppConstants.Environment2.IS_TEST) {
				url = "http://192.168.103.67/ets/html/payment/agreement/tlwallet/bank/chinaBankAgreement.html";
			} else {
				url = "https://cashier.evvinia.com/ets/html/payment/agreement/tlwallet/bank/chinaBankAgreement.html";
			}
			break;
		case AGRICULTURAL_BANK_AGREEMENT:
			if (AppConstants.Environment2.IS_TEST) {
				url = "http://192.168.103.67/ets/html/payment/agreement/tlwallet/bank/agriculturalBankAgreement.html";
			} else {
				url = "https://cashier.evvinia.com/ets/html/payment/agreement/tlwallet/bank/agriculturalBankAgreement.html";
			}
			break;
		case HELP_CENTER:
			if (AppConstants.Environment2.IS_TEST) {
				url = "http://192.168.14.25:9194/AllH5/xlb/helpCenterQ.html";
			} else {
				url = "https://tgh5.evvinia.com/AllH5/xlb/helpCenterQ.html";
			}
			break;
		case XINLIBAO_AGREEMENT:
			if (AppConstants.Environment2.IS_TEST) {
				url = "https://cashier.evvinia.com/ets/html/payment/agreement/tlwallet/bank/xinlibaoAgreement.html";
			} else {
				url = "https://cashier.evvinia.com/ets/html/payment/agreement/tlwallet/bank/xinlibaoAgreement.html";
			}
			break;
		case SHANGHAI_BANK_AGREEMENT:
			if (AppConstants.Environment2.IS_TEST) {
				url = "https://cashier.evvinia.com/ets/html/payment/agreement/tlwallet/bank/shanghaiBankAgreement.html";
			} else {
				url = "https://cashier.evvinia.com/ets/html/payment/agreement/tlwallet/bank/shanghaiBankAgreement.html";
			}
			break;
		case HUAXIA_BANK_AGREEMENT:
			if (AppConstants.Environment2.IS_TEST) {
				url = "http://192.168.103.67/ets/html/payment/agreement/tlwallet/bank/huaxiaBankAgreement.html";
			} else {
				url = "https://cashier.evvinia.com/ets/html/payment/agreement/tlwallet/bank/huaxiaBankAgreement.html";
			}
			break;
		case CUSTOM_URL_P:
			url = getIntent().getStringExtra("url");
			break;
		case CUSTOM_URL_Q:
			url = getIntent().getStringExtra("url");
			break;
		case LICAIBAO_AGREEMENT:
			if (AppConstants.Environment2.IS_TEST) {
				url = "http://192.168.11.147/ets/html/payment/agreement/tlwallet/bank/licaibaoAgreement.html";
			} else {
				url = "https://cashier.evvinia.com/ets/html/payment/agreement/tlwallet/bank/licaibaoAgreement.html";
			}
			break;
		case LCB_FAQ1:
			if (AppConstants.Environment2.IS_TEST) {
				url = "http://192.168.12.121/ets/html/tlwallet/lcb/20170928FAQ1.html";
			} else {
				url = "https://qianbao.evvinia.com/ets/html/tlwallet/lcb/20170928FAQ1.html";
			}
			break;
		case LCB_FAQ2:
			if (AppConstants.Environment2.IS_TEST) {
				url = "http://192.168.12.121/ets/html/tlwallet/lcb/20170928FAQ2.html";
			} else {
				url = "https://qianbao.evvinia.com/ets/html/tlwallet/lcb/20170928FAQ2.html";
			}
			break;
		case LCB_SHARE1:
			if (AppConstants.Environment2.IS_TEST) {
				url = "http://192.168.12.121/ets/html/tlwallet/lcb/share1.html";
			} else {
				url = "https://qianbao.evvinia.com/ets/html/tlwallet/lcb/share1.html";
			}
			break;
		case LCB_SHARE2:
			if (AppConstants.Environment2.IS_TEST) {
				url = "http://192.168.12.121/ets/html/tlwallet/lcb/share2.html";
			} else {
				url = "https://qianbao.evvinia.com/ets/html/tlwallet/lcb/share2.html";
			}
			break;
		case LCB_SHARE3:
			if (AppConstants.Environment2.IS_TEST) {
				url = "http://192.168.12.121/ets/html/tlwallet/lcb/share3.html";
			} else {
				url = "https://qianbao.evvinia.com/ets/html/tlwallet/lcb/share3.html";
			}
			break;
		case LCCPTG_PRODUCT_DES:
			if (AppConstants.Environment2.IS_TEST) {
				url = "http://192.168.12.121/ets/html/tlwallet/lccptg/productDes.html";
			} else {
				url = "https:/qianbao.evvinia.com/ets/html/tlwallet/lccptg/productDes.html";
			}
			break;
		case LCCPTG_FLJF:
			if (AppConstants.Environment2.IS_TEST) {
				url = "http://192.168.12.121/ets/html/tlwallet/lccptg/fljf.html";
			} else {
				url = "https://qianbao.evvinia.com/ets/html/tlwallet/lccptg/fljf.html";
			}
			break;
		case REPAY_AGREEMENT:
			if (AppConstants.Environment2.IS_TEST) {
				url = "http://test.evvinia.com/ets/html/payment/agreement/tlwallet/repayAgreement.html";
			} else {
				url = "https://qianbao.evvinia.com/ets/html/payment/agreement/tlwallet/repayAgreement.html";
			}
			break;
		case QUESTION_PAGE:
			if (AppConstants.Environment2.IS_TEST) {
				url = "http://test.evvinia.com/ets/html/tlwallet/question/question.html ";
			} else {
				url = "https://qianbao.evvinia.com/ets/html/tlwallet/question/question.html";
			}
			break;
		default:
			break;
		}
		return url;
	}

	/**
	 * 跳转至协议页面
	 */
	public static void startAgreement(Context context, int agreementType) {
		// Puts only the type in the intent. With a custom-URL type this ends in the "no page"
		// toast because no "url" extra is set.
		Intent intent = new Intent(context, AgreementH5Activity.class);
		intent.putExtra("agreementType", agreementType);
		context.startActivity(intent);
	}

	/**
	 * 自定义url跳转至协议页面
	 */
	public static void startAgreementWithUrl(Context context, int agreementType,
			String url) {
		// The url is passed to the WebView as given, but only the three custom-URL types read it.
		// For any other type the extra is ignored.
		Intent intent = new Intent(context, AgreementH5Activity.class);
		intent.putExtra("agreementType", agreementType);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	/**
	 * 启动协议页面
	 * 
	 * @param activity
	 * @param requestCode
	 *            请求码
	 * @param agreementType
	 *            协议类型
	 */
	public static void startAgreementForResult(Activity activity,
			int requestCode, int agreementType) {
		// Same as startAgreement, except that the screen is started for a result with the caller's
		// requestCode.
		Intent intent = new Intent(activity, AgreementH5Activity.class);
		intent.putExtra("agreementType", agreementType);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onBackPressed() {
		// Goes back one page when the WebView has history and closes the screen only from the
		// first page.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The left title button behaves like the system back key.
		case R.id.btn_left:
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			break;
		// The close button ends the screen at once, whatever history the WebView has.
		case R.id.btn_right:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 分享信息登记
	 */
	private void recordShareInfo() {
		// Builds the parameter map for the share record: user id, current time in the compact
		// date-time pattern, merchant, institution and product codes, phone number and real name.
		// The request is sent through WalletApi with a handler tagged "doRecordShareInfo", and its
		// outcome comes back to this activity's ApiCallback methods under that tag.
		JsonObject params = new JsonObject();
		params.put("YHBH", app.constants.userId);
		params.put("FXSJ",
				DateTimeUtils
						.getCurrentTime(DateTimeUtils.COMPACT_DATE_TIME_PATTERN));
		params.put("SHBH",
				AppConstants.merchantCodeBU);
		params.put(
				"JGBH",
				AppConstants.lcbInstitutionCode);// 机构编号
		params.put(
				"CPDM",
				AppConstants.LCB_PRODUCT_CODE);// 产品代码
		params.put("SJHM", app.constants.phoneNumber);
		params.put("YHXM", app.constants.realName);
		WalletApi.invokeR1007_0001_39(activity, params,
				new ActionResponseHandler(this, "doRecordShareInfo"));
	}

	class InJavaScript {
		@JavascriptInterface
		public void awQuit() {
			finish();
		}

		/**
		 * 理财宝分享接口
		 * 
		 * @param title
		 *            标题
		 * @param content
		 *            分享内容
		 * @param url
		 *            分享链接
		 * @param imageUrl
		 */
		@JavascriptInterface
		public void awLCBShare(final String title, final String content,
				final String url, final String imageUrl) {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The share content includes an image address. The board is shown and the
					// listener is then set on the same ShareHelper.
					shareHelper.setContentWithImage(title, content, url,
							imageUrl);
					shareHelper.showShareBoardWithCallback();

					shareHelper.setShareListener(new UMShareListener() {

						@Override
						public void onStart(SHARE_MEDIA platform) {
							Toast.makeText(activity, platform + " 分享开始",
									Toast.LENGTH_SHORT).show();
							// Records the share when the user picks a platform and sharing starts,
							// before the result is known. Each started share therefore sends one
							// record, even if it later fails or is cancelled.
							recordShareInfo();

						}

						@Override
						public void onResult(SHARE_MEDIA platform) {
							Logger.info("plat", "platform" + platform);

							// Compared by enum name. A save to WeChat favourites gets "saved"
							// wording, and every other platform gets "shared" wording.
							if (platform.name().equals("WEIXIN_FAVORITE")) {
								Toast.makeText(activity, platform + " 收藏成功啦",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(activity, platform + " 分享成功啦",
										Toast.LENGTH_SHORT).show();
							}
							// After a successful share the finance info screen opens with the same
							// institution, merchant and product codes used in the record, and this
							// screen closes. Error and cancel only show a toast and leave the
							// screen open.
							LCBFinanceInfoActivity.start(activity,
									AppConstants.lcbInstitutionCode,
									AppConstants.merchantCodeBU,
									AppConstants.LCB_PRODUCT_CODE);
							finish();
						}

						@Override
						public void onError(SHARE_MEDIA platform, Throwable t) {
							Toast.makeText(activity, platform + " 分享失败啦",
									Toast.LENGTH_SHORT).show();
							if (t != null) {
								Logger.info("throw", "throw:" + t.getMessage());
							}
						}

						@Override
						public void onCancel(SHARE_MEDIA platform) {
							Toast.makeText(activity, platform + " 分享取消了",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
		}

		/***
		 * 进入一个功能
		 * 
		 * @param functionCode
		 *            功能码
		 */
		@JavascriptInterface
		public void awOpenFunction(final String functionCode) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Hands the page's function code to a new FunctionJumper bound to this
					// activity. The cast relies on activity being a BaseActivity, which holds
					// because this class extends it.
					new FunctionJumper((BaseActivity) (activity))
							.openFunctionCode(functionCode);
				}
			});
		}

		/**
		 * 进入二级功能
		 * 
		 * @param functionCode
		 *            功能码
		 * @param parameters
		 *            参数
		 */
		@JavascriptInterface
		public void awOpenSubFunction(final String functionCode,
				final String parameters) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Like awOpenFunction, but it also passes the page's parameter string and asks
					// for the code's mapping with queryFunctionMapping.
					new FunctionJumper((BaseActivity) (activity))
							.queryFunctionMapping(functionCode, parameters);
				}
			});
		}

	}

	// 以下方法仅为实现ApiCallback
	@Override
	public void onRequestStart() {
	}

	@Override
	public void onRequestFinish() {
	}

	/**
	 * The share record's reply is not used for anything shown on screen, so a successful record
	 * leaves the page unchanged.
	 */
	@Override
	public void onSuccess(JsonObject data, String actionUrl) {

	}

	@Override
	public void onFailure(JsonObject data, String actionUrl) {
		// Checks the tag of the share record request, but the branch has no statements, so a
		// failed record has no visible effect.
		if ("doRecordShareInfo".equals(actionUrl)) {
		}
	}

	@Override
	public void onResponse(String actionUrl) {

	}
}
