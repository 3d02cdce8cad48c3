/*
 * The page operations that the chrome client, the page client and the bridge handlers call on the
 * hosting screen, from progress and title updates to loading URLs, sending JSON to the page and
 * closing it. WebFragment implements it.
 */
package com.minofen.finance.web;

import android.content.Intent;

import org.json.JSONObject;

public interface WebPageView {
	void setProgress(int prog);
	void startActivityForResultWithCallback(int requestCode, Intent i, ActivityResultCallback callback);
	void setTitle(String title);
	void setRightButton(String title, String js);
	void sendResponse(JSONObject res);
	void loadUrl(String url);
	void showProgress();
	void openExternal(String url);
	void hideProgress();
	void showError();
	void showContent();
	void notifyNativeCallComplete();
	boolean goBack();
	void closePage();
}
