package com.minofen.finance.web;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.minofen.finance.core.Logger;
import com.minofen.finance.web.bridge.BaseJsHandler;
import com.minofen.finance.web.bridge.CommandDispatcher;

public class WebPageClient extends WebViewClient {
	public WebPageClient(WebPageView fragment) {
		this.fragment = fragment;
	}

	private boolean handleUrlRoute(WebPageView f, String url) {
		BaseJsHandler handler = CommandDispatcher.createHandler(url, f);
		 if (handler != null) {
			 handler.start();
		 }
		// Returns true even when no handler matches, so the WebView itself never loads a bridge
		// URL.
		return true;
	}

	private WebPageView fragment;

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("zaf://zaf.com")) {// JS bridge calls
			Logger.debug("Override URL :  " + url);
			return handleUrlRoute(fragment, url);
		} else if (isHttpScheme(url)) {
			// Returning false lets the WebView load http and https pages itself.
			return false;
		} else {
			fragment.openExternal(url);
			return true;
		}
	}

	private boolean isHttpScheme(String u) {
		String scheme = Uri.parse(u).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	/**
	 * Public so that WebFragment can reset it before a retry.
	 */
	public boolean lastLoadSucceeded = true;


	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		// Only file URLs and URLs with a host count as finished. about:blank, for example, has no
		// host, so it leaves the progress bar and loading layout as they are.
		if (url.startsWith("file://") || !TextUtils.isEmpty(Uri.parse(url).getHost())) {
			fragment.hideProgress();
			if (lastLoadSucceeded) {
				fragment.showContent();
			}
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		lastLoadSucceeded = true;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		lastLoadSucceeded = false;
		fragment.hideProgress();
		fragment.showError();
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// Certificate errors are never ignored
		super.onReceivedSslError(view, handler, error);
	}

}
