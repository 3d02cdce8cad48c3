/*
 * Hosts the discover web page in a pull-to-refresh WebView, requested with the app uuid as a query
 * parameter. Once a load finishes without an error, the user id, province, city and device info
 * are pushed into the page through a JavaScript call. The page can call back through the
 * "allinpaywallet" bridge to trigger the same actions as this activity's clicks. Every link the
 * page navigates to is opened in AgreementH5Activity instead of this view.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AgreementH5Activity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.more.FeedBackActy;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.merchant.MerchantWebActivity;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.web.pullrefresh.PullToRefreshBase;
import com.evvinia.tonglianqianbao.web.pullrefresh.PullToRefreshWebView;
import com.dratania.ofa.activity.BaseActivity;
import com.dratania.ofa.utils.Logger;
import com.dratania.ofa.utils.DeviceInfo;
import com.dratania.ofa.utils.CacheUtils;
import com.dratania.ofa.utils.ObjectUtils;

/**
 * 类说明：发现
 * 
 */

public class DiscoverPageActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = DiscoverPageActivity.class
			.getSimpleName();

	private PullToRefreshWebView refreshView = null;
	private WebView webView = null;

	private AipApplication app = null;
	/**
	 * Set true in onPageFinished only when no error was reported during that load;
	 * updateLocationInfo does nothing until then.
	 */
	private boolean pageLoaded = false;
	/**
	 * Reset to true before each load and cleared by onReceivedError, so it tells onPageFinished
	 * whether the load that just ended succeeded.
	 */
	private boolean loadOk = true;
	private boolean hasLocation = false;
	private String province = "";
	private String city = "";
	private String extraInfo1 = "";
	private String extraInfo2 = "";

	@Override
	public void initCommon() {
		setContentView2(R.layout.activity_main_discover, 3);
	}

	@Override
	public void initExtra() {
		app = (AipApplication) getApplication();

		getTitlebar().setTitle("发现");

		refreshView = findViewById(R.id.prw_webview);
		webView = refreshView.getRefreshableView();

		String localAppAdressInfo = CacheUtils
				.getString("localAppAdressInfo");
		// Set before the location is parsed, so only pageLoaded gates the location push in the
		// shown code.
		hasLocation = true;

		// 没有地址信息时使用默认城市
		if (ObjectUtils.isEmpty(localAppAdressInfo)) {
			province = "上海市";
			city = "上海市";
			// The page has not finished loading here, so this call sends nothing; the push happens
			// from onPageFinished.
			updateLocationInfo();
		} else {
			// The cache holds "province|city"; for example "浙江省|杭州市" gives the two values. Any
			// other number of parts falls back to Shanghai.
			String[] parts = localAppAdressInfo.split("\\|");
			if (parts.length == 2) {
				// 省和市
				province = parts[0];
				city = parts[1];
			} else {
				province = "上海市";
				city = "上海市";

			}
			updateLocationInfo();
		}

		refreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {

					@Override
					public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
						loadOk = true;
						// A pull-down reloads the same uuid URL, and onPageFinished ends the
						// refresh animation.
						webView.loadUrl(AppConstants.DISCOVER_URL
								+ "?uuid=" + app.constants.uuid);
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {

					}

				});

		WebSettings seting = webView.getSettings();
		// The suffix lets the page tell it is running inside this app.
		seting.setUserAgentString(seting.getUserAgentString()
				+ "/appId/com.evvinia.tonglianqianbao");
		webView.setWebViewClient(webClient);

		webView.addJavascriptInterface(new JsBridge(), "allinpaywallet");
		loadOk = true;
		Logger.debug(TAG, "发现页面地址--->" + AppConstants.DISCOVER_URL
				+ "?uuid=" + app.constants.uuid);
		webView.loadUrl(AppConstants.DISCOVER_URL + "?uuid=" + app.constants.uuid);
	}

	private void updateLocationInfo() {
		if (pageLoaded && hasLocation) {
			// Builds the call awLocationInfo('userId', 'province', 'city', 'deviceInfo',
			// 'android'), with each value inserted between single quotes as is.
			StringBuffer js = new StringBuffer();

			js.append("javascript:awLocationInfo('").append(app.constants.userId)
					.append("', '").append(province).append("', '").append(city)
					.append("', '").append(DeviceInfo.getDeviceInfo(activity))
					.append("', 'android')");
			Logger.debug(TAG, "发现页面js--->" + js.toString());
			webView.loadUrl(js.toString());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.DISC0001:
			openActivity(FeedBackActy.class);
			break;
		case R.id.DISC0002:
			Bundle bundle = new Bundle();
			bundle.putInt(MerchantWebActivity.EXTRA_LOADING_TYPE,
					1005);
			openActivity(MerchantWebActivity.class, bundle, false);
			break;
		default:
			break;
		}
	}

	class JsBridge {
		@JavascriptInterface
		public void awOpenFunction(String strTag) {
			// getIdentifier returns 0 for an unknown name, and a view with id 0 falls to the
			// default case in onClick, so nothing happens. For example, "DISC0001" resolves to
			// R.id.DISC0001 and opens the feedback screen.
			int rid = getResources().getIdentifier(strTag,
					"id", "com.evvinia.tonglianqianbao");
			// 重新组装点击事件。
			Logger.debug(TAG, "functionNo = " + strTag + " --- resId = " + rid);

			// A throwaway view carrying the resolved id lets page requests reuse the onClick
			// switch.
			View msg = new View(activity);
			msg.setId(rid);

			onClick(msg);
		}
	}

	WebViewClient webClient = new WebViewClient() {

		@Override
		public void onPageFinished(WebView view, String url) {
			refreshView.onPullDownRefreshComplete();
			refreshView
					.setLastUpdatedLabel(DateTimeUtils.getCurrentTime(DateTimeUtils.DATE_TIME_PATTERN));
			if (loadOk) {
				pageLoaded = true;
			}
			updateLocationInfo();
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			loadOk = false;
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Cancelling aborts any load whose certificate fails, so such a page never shows.
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.debug(TAG, "发现页面跳转地址--->" + url);

			AgreementH5Activity.startAgreementWithUrl(activity, AgreementH5Activity.CUSTOM_URL, url);

			// Returning true stops the WebView from loading the link itself; it is shown only in
			// AgreementH5Activity.
			return true;
		}
	};
}
