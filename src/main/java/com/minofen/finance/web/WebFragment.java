/*
 * Hosts a BaseWebView with a title bar, progress bar and loading layout, and serves as the
 * WebPageView that FragmentChromeClient and WebPageClient report to. onCreateView binds the views
 * and then installs both clients, so fields such as webView and progressBar are set only after it
 * runs. loadUrl first checks on a background thread that the URL is reachable. Then, through
 * messageHandler, it either loads the page or shows the no-network state. JavaScript reaches the
 * page as javascript: URLs, and activity results are routed to callbacks registered by request
 * code.
 */
package com.minofen.finance.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.minofen.finance.R;
import com.minofen.finance.base.BaseFragment;
import com.minofen.finance.util.UrlChecker;
import com.minofen.finance.core.AppHelper;
import com.minofen.finance.core.Logger;
import com.minofen.finance.widget.HorizontalProgressBarWithNumber;
import com.minofen.finance.widget.loading.LoadingLayout;
import com.minofen.finance.widget.loading.ReLoadClickListener;

import java.util.HashMap;

import org.json.JSONObject;

public class WebFragment extends BaseFragment implements WebPageView{
	/**
	 * Kept so that reloadListener can reset its lastLoadSucceeded flag before a retry.
	 */
	WebPageClient webViewClient;
	protected BaseWebView webView;
	protected TextView titleView;
	protected TextView rightTextView;
	private View closeView;
	private LoadingLayout loadingLayout;
	private HorizontalProgressBarWithNumber progressBar;
	protected String currentUrl;
	/**
	 * Callbacks keyed by request code. Each entry is removed when its result arrives, and a second
	 * registration under the same code replaces the first.
	 */
	private HashMap<Integer, ActivityResultCallback> resultCallbacks = new HashMap<Integer, ActivityResultCallback>();

	private void setupWebView() {
		WebChromeClient chromeClient = createChromeClient();
		webView.setWebChromeClient(chromeClient);

		webViewClient = createWebViewClient();
		webView.setWebViewClient(webViewClient);
		// Images stay blocked until FragmentChromeClient sees progress reach 100 and unblocks
		// them.
		webView.getSettings().setBlockNetworkImage(true);

		// Subclass hook, called after both clients are installed. The app cache is disabled after
		// it returns, so an override cannot turn it back on.
		onWebViewReady();
		webView.getSettings().setAppCacheEnabled(false);
	}

	protected WebChromeClient createChromeClient() {
		return new FragmentChromeClient(this);
	}

	@Override
	public void setProgress(int prog) {
		progressBar.setProgress(prog);
	}

	@Override
	public void startActivityForResultWithCallback(int requestCode, Intent i, ActivityResultCallback callback) {
		// A null callback is not stored, but the activity is still started. Its result then finds
		// no entry and is dropped in onActivityResult.
		if (callback != null) {
			resultCallbacks.put(requestCode, callback);
		}

		startActivityForResult(i, requestCode);
	}

	protected void bindViews(View v) {
		ImageButton leftButton = v.findViewById(R.id.left_title_button);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back steps through the page history first and finishes the activity only when
				// there is nothing left to go back to.
				if (!goBack()) {
					Activity activity = getActivity();
					if (activity != null) {
						activity.finish();
					}
				}
			}
		});
		closeView = v.findViewById(R.id.close);
		closeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Activity activity = getActivity();
				if (activity != null) {
					activity.finish();
				}
			}
		});
		webView = v.findViewById(R.id.webview);
		titleView = v.findViewById(android.R.id.title);
		rightTextView = v.findViewById(R.id.right_text_title_button);
		loadingLayout = v.findViewById(R.id.loadingLayout);
		loadingLayout.setOnReLoadClickListener(reloadListener);
		progressBar = v.findViewById(R.id.progress_bar);
	}

	@Override
	public void setTitle(String title) {
		titleView.setText(title);
	}

	@Override
	public void setRightButton(final String title, final String js) {
		rightTextView.setTextColor(Color.BLUE);
		rightTextView.setVisibility(View.VISIBLE);
		rightTextView.setText(title);
		rightTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				evaluateJs(js);
			}
		});
	}

	@Override
	public void sendResponse(JSONObject res) {
		// The JSON text is escaped by AppHelper.escapeJs and embedded in a single-quoted
		// JavaScript string passed to bridge.invokeJs in the page.
		String wrappedRsp = AppHelper.escapeJs(res.toString());
		Logger.debug(("send response" + wrappedRsp));
		webView.loadUrl("javascript:bridge.invokeJs('" + wrappedRsp + "')");
	}

	protected WebPageClient createWebViewClient() {
		return new WebPageClient(this);
	}

	@Override
	public void loadUrl(String url) {
		Logger.debug("Try to Load URL " + url);
		// The title and right button are cleared before every attempt, including one with an empty
		// URL, which is only logged and loads nothing.
		resetRightButton();
		if (TextUtils.isEmpty(url)) {
			Logger.debug("URL is empty");
		} else {
			// The check thread and messageHandler read this field rather than the argument, so
			// they use whatever URL it holds when they run.
			currentUrl = url;
			loadingLayout.showLoading();
			// Check reachability off the main thread
			new Thread(new Runnable() {

				@Override
				public void run() {
					// A new Message has what equal to 0, so the handler loads the page unless the
					// check failed and set 404.
					Message orderMessage = new Message();

					if (!UrlChecker.isUrlReachable(currentUrl)) {
						orderMessage.what = 404;
					}
					messageHandler.sendMessage(orderMessage);
				}
			}).start();
		}

	}

	/**
	 * A retry from the error screen sets the flag back to true so the next onPageFinished can show
	 * content. It then repeats the whole reachability check through loadUrl.
	 */
	ReLoadClickListener reloadListener = new ReLoadClickListener() {
		@Override
		public void onReLoad() {
			webViewClient.lastLoadSucceeded = true;
			loadUrl(currentUrl);

		}
	};

	protected void onWebViewReady() {
	}

	public void evaluateJs(String js) {
		webView.loadUrl("javascript:" + js);
	}

	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 404) {
				webView.stopLoading();
				loadingLayout.resetToNoNetwork();
			} else {
				webView.loadUrl(currentUrl);
			}
		}
	};

	@Override
	public void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void openExternal(String url) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(i);
		} catch (Exception ex) {
			Logger.error("无法处理" + url);
		}
	}

	@Override
	public void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void showError() {
		loadingLayout.resetToNoNetwork();
	}

	@Override
	public void showContent() {
		loadingLayout.dismiss();
	}

	@Override
	public void notifyNativeCallComplete() {

		webView.loadUrl("javascript:bridge.nativeCallComplete()");
	}

	@Override
	public boolean goBack() {
		if (webView.canGoBack()) {
			webView.goBack();
			// Once the user has gone back at least once, the close button is shown; it finishes
			// the activity directly, whatever history remains.
			closeView.setVisibility(View.VISIBLE);
			return true;
		}
		return false;
	}

	@Override
	public void closePage() {
		Activity activity = getActivity();
		if (activity != null) {
			activity.finish();
		}
	}

	public void resetRightButton() {
		rightTextView.setVisibility(View.GONE);
		rightTextView.setText("");
		setTitle("");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// remove both fetches and clears the entry, so each registered callback fires at most
		// once.
		ActivityResultCallback callback = resultCallbacks.remove(requestCode);
		if (callback != null) {
			callback.onResult(requestCode, resultCode, data);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.finance_web, container, false);
		bindViews(v);
		setupWebView();
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (webView != null) {
			ViewParent parent = webView.getParent();
			// The WebView is detached from its parent before its history is cleared and it is
			// destroyed.
			if (parent != null) {
				((ViewGroup) parent).removeView(webView);
			}
		}
		if (webView != null) {
			webView.clearHistory();
			webView.loadUrl("about:blank");
			webView.destroy();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] grantedPermissions,
			@NonNull int[] grantResult) {
		switch (requestCode) {
		// For request code 122, the contact picker starts as soon as READ_CONTACTS is found
		// granted; the inner break only ends the loop. The pick result comes back under code 122
		// and reaches a callback only if one is registered under that code.
		case 122:
			for (int i = 0; i < grantedPermissions.length; i++) {
				String p = grantedPermissions[i];
				if (p.equals(Manifest.permission.READ_CONTACTS)) {
					int result = grantResult[i];
					if (result == PackageManager.PERMISSION_GRANTED) {
						Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
						startActivityForResult(intent, 122);
						break;
					}
				}
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, grantedPermissions, grantResult);
			break;
		}
	}
}
