/*
 * WebView that draws a thin horizontal progress bar across its top and answers JavaScript alert,
 * confirm and prompt with app dialogs. Only the two-argument constructor adds the bar, installs
 * ProgressChromeClient and applies WebViewConfigurator. The other constructors do none of this, so
 * progressBar stays null there. onScrollChanged moves the bar along with the scroll so that it
 * stays at the visible top edge.
 */
package com.evvinia.tonglianqianbao.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.ui.ToastUtil;
import com.evvinia.tonglianqianbao.ui.ToastUtil.OkListener;
import com.evvinia.tonglianqianbao.ui.ToastUtil.TwoButtonListener;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.dratania.ofa.utils.Logger;

/**
 * 带进度条的WebView
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class ProgressWebView extends WebView {

	private static final String TAG = ProgressWebView.class.getSimpleName();
	private Context context;
	public ProgressBar progressBar;

	/**
	 * 确定取消按钮是否反置
	 * confirmReversed = true 时左按钮执行confirm()，右按钮执行cancel()
	 * 否则左按钮执行cancel()，右按钮执行confirm()
	 */
	public boolean confirmReversed = false;

	@SuppressWarnings("deprecation")
	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		progressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		progressBar.setProgressDrawable(getResources().getDrawable(
				R.drawable.progress_webview_bg));
		// WebView extends AbsoluteLayout, so the bar is placed at (0,0) with full width and a
		// height of CommonUtils.scaleDimension(context, 3.0F).
		progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, CommonUtils.scaleDimension(context, 3.0F), 0,
				0));
		addView(progressBar);
		setWebChromeClient(new ProgressChromeClient());

		WebViewConfigurator.configure(context, this);
	}

	public ProgressWebView(Context context) {
		super(context);
	}

	public ProgressWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * 监听滚动事件以配合更新ProgressBar的位置
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		if (progressBar != null) {
			// The cast holds because the constructor gave the bar AbsoluteLayout params. Copying
			// the scroll offset into x and y pins the bar to the viewport: after scrolling 400 px
			// down, the bar sits at y=400, which is the visible top.
			LayoutParams lp = (LayoutParams) progressBar.getLayoutParams();
			lp.x = l;
			lp.y = t;
			progressBar.setLayoutParams(lp);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

	/**
	 *  WebChromeClient
	 */
	public class ProgressChromeClient extends WebChromeClient {
		// 处理JavaScript Alert请求
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			Logger.debug(TAG,"jsAlert message = " + message);
			// Returning true marks the alert as handled here; the page's JavaScript stays blocked
			// until the single button calls result.confirm().
			new ToastUtil(context).showDialog("","",message,
					"\u786e\u5b9a", new OkListener(){@Override
				public void onOkListener() {
					result.confirm();
				}});
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			Logger.debug(TAG,"onJsConfirm message = " + message);
			new ToastUtil(context).showDialog("","",message,
					"\u786e\u5b9a", "\u53d6\u6d88", new TwoButtonListener() {
				@Override
				public void onLeftBtnListener() {
					// With the default confirmReversed = false, the left button cancels and the
					// right button confirms; setting it to true swaps them.
					if (confirmReversed)
						result.confirm();
					else
						result.cancel();
				}
				@Override
				public void onRightBtnListener() {
					if (confirmReversed)
						result.cancel();
					else
						result.confirm();
				}
			});
			return true;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, final JsPromptResult result) {
			Logger.debug(TAG,"onJsPrompt message = " + message);
			// The dialog shows only the message and has no text field; defaultValue is not used,
			// and confirm() is called without a value.
			new ToastUtil(context).showDialog("","",message,
					"\u786e\u5b9a", "\u53d6\u6d88", new TwoButtonListener() {
				@Override
				public void onLeftBtnListener() {
					if (confirmReversed)
						result.confirm();
					else
						result.cancel();
				}
				@Override
				public void onRightBtnListener() {
					if (confirmReversed)
						result.cancel();
					else
						result.confirm();
				}
			});
			return true;
		}

		// 监听网页加载进度
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Progress 100 hides the bar. Any lower value re-shows a hidden bar before updating
			// it, so a new load after a finished page makes the bar visible again.
			if (newProgress == 100) {
				progressBar.setVisibility(GONE);
			} else {
				if (progressBar.getVisibility() == GONE)
					progressBar.setVisibility(VISIBLE);
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

}
