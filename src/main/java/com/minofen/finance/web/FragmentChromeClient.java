/*
 * Reports a WebView's page events back to a WebPageView. Load progress drives the progress bar and
 * re-enables network images at 100, non-empty page titles become the screen title, and page
 * geolocation requests are answered through a dialog. The WebPageView is cast to Fragment to reach
 * its Activity, so at run time it must be a Fragment.
 */
package com.minofen.finance.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class FragmentChromeClient extends WebChromeClient {
	private WebPageView fragment;

	public FragmentChromeClient(WebPageView fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
		// When the fragment is null or has no activity, the method returns without invoking the
		// callback.
		if (fragment != null) {
			Activity activity = ((Fragment) fragment).getActivity();
			if (activity != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("提示");
				// The dialog asks whether the requesting origin may use the current location.
				// Allow, deny and cancel each answer with remember set to false, so the page is
				// asked again on its next request.
				builder.setMessage("是否允许" + origin + "使用您当前的位置？");
				builder.setPositiveButton("允许", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// origin, allow, remember
						callback.invoke(origin, true, false);

					}
				});
				builder.setNegativeButton("不允许", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.invoke(origin, false, false);
					}
				});
				builder.setCancelable(true);
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						callback.invoke(origin, false, false);
					}
				});
				try {
					builder.show();
				} catch (Exception ignored) {
					// Deny the request when the dialog cannot be shown.
					callback.invoke(origin, false, false);
				}
			}
		}
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		// Below 100 the bar is shown. At 100 it is hidden and images are unblocked, undoing the
		// setBlockNetworkImage(true) that WebFragment sets when it installs the clients, so images
		// load only once progress reaches 100.
		if (newProgress < 100) {
			fragment.showProgress();
		} else {
			fragment.hideProgress();
			view.getSettings().setBlockNetworkImage(false);
		}
		fragment.setProgress(newProgress);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		// Null or empty titles are skipped, so the previous title stays on screen.
		if (!TextUtils.isEmpty(title)) {
			fragment.setTitle(title);
		}
	}
}
