/*
 * Loads a card-binding web page in a WebView. The url extra gets the application's uuid appended
 * as a query parameter. The WebViewClient catches the navigation to the bind-result url, decodes
 * it and flags the shared constants for refresh when it carries a state message. It then closes
 * the activity. Other urls use default handling, and SSL errors cancel the load.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.dratania.ofa.activity.BaseActivity;
import com.dratania.ofa.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class EvviniaActivity extends BaseActivity{

	private static final String TAG = EvviniaActivity.class.getSimpleName();
	private AipApplication app;
	private WebView webView = null;
	private String url = null;
	@Override
	public void initCommon() {
		setContentView2(R.layout.activity_evvinia, 3);
		
		
	}

	/**
	 * 绑卡页面：加载传入的url，拦截绑卡结果url后关闭页面。
	 * 结果url需要先用URLDecoder.decode(string, "utf-8")解析。
	 */
	@Override
	public void initExtra() {
		getTitlebar().setTitle("");
		app = (AipApplication) this.getApplication();
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			url = bundle.getString("url");
			// The uuid is appended with a leading "?", so the passed url is expected to have no
			// query string of its own.
			url += ("?uuid=" + app.constants.uuid);
		}
		webView = findViewById(R.id.http_wv);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// flag stays true for the result url, which tells the WebView the app handled it
				// and stops it from loading that page.
				boolean flag = true;
				Logger.log(TAG, "bind wallet card webview url ---> "+url);
				
				if(url.contains("http://wallet.example/?bindCardStateCode")){//绑卡时识别的url
					try {
						// The url is decoded first, so the "bindCardStateMsg=" check also matches
						// when the parameter arrives percent-encoded.
						url = URLDecoder.decode(url, "utf-8");
						if(url.contains("bindCardStateMsg=")){
							app.constants.needsRefresh = true;
						}
						// The page closes on the result url whether or not a state message was
						// present. Only a refresh depends on that message.
						finish();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}else{
					flag = super.shouldOverrideUrlLoading(view, url);
				}
				
				return flag;
			}
			
			
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler,SslError erroe) {//处理https请求
				// Cancelling refuses the page when its certificate fails, instead of proceeding.
				handler.cancel();// 证书有误时取消加载
				Logger.log(TAG, "https证书无效，已取消加载");
			}
		});
		
		Logger.log(TAG, "url--->"+url);
		// url stays null when there were no extras, and then nothing is loaded.
		if (url != null) {
			webView.loadUrl(url);
		}
	}
}
