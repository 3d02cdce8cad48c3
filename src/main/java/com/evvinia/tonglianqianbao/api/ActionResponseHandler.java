/*
 * Turns the result of an action request into calls on an ApiCallback. Failures and unusable
 * replies become a JSON object with an error code and a message, which goes to onFailure. A
 * responseCode of "0" passes the BODY object to onSuccess. Some other response codes show a dialog
 * that leads to login or identity verification instead. The constructor finds a BaseActivity
 * through the callback, and when one is found each callback call is posted through runOnUiThread.
 * onSuccess also updates shared state: the cached terminal ID and the API prefix held by the
 * SignedPostClient singleton, which that client puts into the headers of later requests.
 */
package com.evvinia.tonglianqianbao.api;

import android.content.Intent;
import android.net.Uri;

import com.evvinia.tonglianqianbao.activity.account.LoginActivity;
import com.evvinia.tonglianqianbao.activity.account.StartPageActivity;
import com.evvinia.tonglianqianbao.activity.authentication.MyAuthenticationRevisionActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.base.HomeActivity;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.pay.PayController;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.dratania.ofa.base.BaseFragment;
import com.dratania.ofa.httpclient.ResponseHandler;
import com.dratania.ofa.httpclient.headers.ApiHeaders;
import com.dratania.ofa.httpclient.crypto.CryptoHelper;
import com.dratania.ofa.utils.CacheUtils;
import com.dratania.ofa.utils.Logger;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JSONException;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * 用于处理向服务器Action请求后
 * 的响应信息，根据status和content
 * 的不同调用ApiCallback的回调方法
 */
public class ActionResponseHandler extends ResponseHandler {
	
	public static final String EMPTY_A = "";
	public static final String EMPTY_B = "";
	public static final String EMPTY_C = "";
	public static final String EMPTY_D = "";
	public static final String EMPTY_E = "";
	public static final String EMPTY_F = "";
	/**
	 * Key under which deliverError stores the code in the JSON handed to onFailure, next to the
	 * message key.
	 */
	private static final String ERROR_CODE_KEY = "errorCode";
	private static final String EMPTY_G = "";
	private static final String TAG = ActionResponseHandler.class.getSimpleName();

	/**
	 * Stays null when the callback is none of the three handled kinds; then callbacks run on the
	 * calling thread and the dialog branches in onSuccess are skipped.
	 */
	private BaseActivity currentActivity = null;
	private AipApplication application;
	private ApiCallback callback;
	/**
	 * Public so SignedPostClient.postBody can log it; it is also passed back with every success
	 * and failure callback.
	 */
	public String actionName = "";
	public String message = "";

	/**
	 * Resolves the activity from a BaseActivity callback, a BaseFragment attached to a
	 * BaseActivity, or a PayController's activity field; application is then taken from that
	 * activity.
	 */
	public ActionResponseHandler(ApiCallback callback, String actionName) {
		this.callback = callback;
		if (callback instanceof BaseActivity) {
			currentActivity = (BaseActivity) callback;
			application = (AipApplication) currentActivity.getApplication();
		} else if (callback instanceof BaseFragment
				&& ((BaseFragment) callback).getActivity() instanceof BaseActivity) {
			currentActivity = (BaseActivity) ((BaseFragment) callback).getActivity();
			application = (AipApplication) currentActivity.getApplication();
		} else if (callback instanceof PayController) {
			currentActivity = ((PayController) callback).activity;
			application = (AipApplication) currentActivity.getApplication();
		}
		this.actionName = actionName;
	}

	/**
	 * Only the three empty-content checks touch error before the message is chosen.
	 * SignedPostClient passes a null error with non-empty content, so those checks short-circuit;
	 * for example, onFailure(404, null, text, null) delivers text as the message. When content is
	 * empty, error must be non-null, and its message and toString text pick the code pair.
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
		Logger.debug(TAG, "http response = " + content);
		if (ObjectUtils.isEmpty(content) && error.getMessage() != null && error.getMessage().contains("time")) {
			deliverError(EMPTY_A, EMPTY_B);
		} else if (ObjectUtils.isEmpty(content) && error.toString().contains("Timeout")) {
			deliverError(EMPTY_C, EMPTY_D);
		} else if (ObjectUtils.isEmpty(content) && error.toString().contains("HttpHostConnectException")) {
			deliverError(EMPTY_E, EMPTY_F);
		} else if (404 == statusCode) {
			deliverError(EMPTY_G, ObjectUtils.isEmpty(content) ? error.getMessage() : content);
		} else {
			deliverError(EMPTY_G, ObjectUtils.isEmpty(content) ? error.getMessage() : content);
		}
	}

	/**
	 * Headers are copied into a map first so values can be looked up by name; when names repeat,
	 * the last value wins.
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers, String content) {
		// 响应头及其处理
		Map<String, Object> map = new HashMap<String, Object>();
		for (Header h : headers) {
			map.put(h.getName(), h.getValue());
		}
		Logger.debug(TAG, String.format("Action name = [%s], https response header = %s", actionName,
				new com.dratania.ofa.utils.json.JsonObject(map).toString()));
		Logger.debug(TAG, String.format("Action name = [%s], https response body = %s", actionName, content));
		// A non-empty X-APTerminalID header is cached under terminalId for later use.
		if (!ObjectUtils.isEmpty(map.get("X-APTerminalID"))) {
			CacheUtils.put("terminalId", (String) map.get("X-APTerminalID"));
		}
		// checkKeyExchange runs on every response, but its result matters only while
		// ApiHeaders.needsKeyExchange is set; then a failed check resets the shared prefix that
		// SignedPostClient.postBody sends.
		boolean bagOk = CryptoHelper.getInstance().checkKeyExchange((String) map.get("X-APKeyExchange"));
		if (ApiHeaders.needsKeyExchange && (!bagOk)) {
			// 密钥交换校验失败，清空前缀
			SignedPostClient.getInstance().setApiPrefix(EMPTY_A);
		} else {
			// Otherwise the prefix is replaced only when the looked-up header value is non-empty,
			// so a reply without it keeps the previous prefix.
			String ketText = (String) map.get(EMPTY_B);
			if (!ObjectUtils.isEmpty(ketText) && ketText.length() > 0) {
				SignedPostClient.getInstance().setApiPrefix(ketText);
			}
		}

		String bodyContent = null;
		// An empty body goes straight to deliverError with an empty code and message. The reply is
		// read as plain JSON when X-APresCryptic is "1" or the text contains responseCode; any
		// other reply is URI-decoded and decrypted first.
		if (!ObjectUtils.isEmpty(content)) {
			// 未加密的响应
			if ("1".equals(map.get("X-APresCryptic")) || content.contains("responseCode")) {
				try {
					// Expected shape: a JSON array whose first object holds responseCode, errorMsg
					// and BODY. Any exception while reading it, such as content that is not an
					// array, ends in the catch below with an empty code and message.
					JsonArray responseArray = new JsonArray(content);

					JsonObject returnJson = responseArray.getObject(0);
					// Codes are compared as strings. Every special branch below except the
					// 10010/10009 one needs currentActivity. With a null activity, code 90 for
					// example falls through to the last else, and the code and errorMsg go to
					// onFailure.
					String responseCode = returnJson.getString("responseCode");
					// 需重新登录的错误码
					if (("90".equals(responseCode) || "99".equals(responseCode)|| "10006".equals(responseCode)||"10013".equals(responseCode)
							|| "5044".equals(responseCode)|| "5194".equals(responseCode)) && currentActivity!=null) {
						// Only these two codes also overwrite the cached userDefalutsn value.
						if("10006".equals(responseCode) || "10013".equals(responseCode)){
							CacheUtils.put("userDefalutsn", "00000000");
						}
						// The prefix is reset and the error dialog shown. The callback gets
						// onFailure here only when the activity is a StartPageActivity; otherwise
						// this path returns with no callback at all.
						SignedPostClient.getInstance().setApiPrefix(EMPTY_A);
						currentActivity.dismissLoadingDialog();
						showErrorDialog(returnJson.getString("errorMsg"));
						if(currentActivity instanceof StartPageActivity){
							deliverError(returnJson.getString("responseCode"), returnJson.getString("errorMsg"));
						}
						return;
					} else if (("5380".equals(responseCode) || "".equalsIgnoreCase(responseCode)) && currentActivity!=null) { // 未登录
						currentActivity.dismissLoadingDialog();
						// The login prompt replaces any callback; nothing is delivered for this
						// code.
						showLoginRequired(returnJson.getString("errorMsg"));
						return;
					} else if (("10010".equals(responseCode) || "10009".equals(responseCode))) {
                    	// Delivered with an empty message, whatever errorMsg holds, and without
                    	// needing an activity.
                    	deliverError(responseCode, "");
                    	return;
                    }else if (("5400".equals(responseCode) || "5401".equals(responseCode)) && currentActivity!=null) { // 实名认证提示
						currentActivity.dismissLoadingDialog();
						// As with the login prompt, the callback receives nothing for these codes.
						showRealNameDialog(returnJson.getString("errorMsg"));
						return;
					} else if ("0".equals(responseCode)) {// 成功
						// BODY is read with getJsonObject; a null result reports an error instead
						// of success.
						JsonObject body = returnJson.getJsonObject("BODY");
						if (body != null && !EMPTY_C.equals(body)) {
							deliverSuccess(body, actionName);
						} else {
							deliverError(EMPTY_D, EMPTY_E);
						}
						return;
					} else if (EMPTY_F.equals(responseCode) || EMPTY_G.equals(responseCode)) {// 成功
						JsonObject body = returnJson.getJsonObject("BODY");
						if (body != null && !"".equals(body)) {
							deliverSuccess(body, actionName);
						} else {
							deliverError("", "");
						}
						return;
					} else {// 失败：错误信息在errorMsg中
						// Any other code is passed to onFailure together with the server's
						// errorMsg.
						deliverError(responseCode, returnJson.getString("errorMsg"));
					}
				} catch (Exception e) {
					deliverError("", "");
				}
			} else {
				// Encrypted reply: URI-decoded, then decrypted. An empty decryption result gives
				// an error with an empty code.
				bodyContent = Uri.decode(content);
				bodyContent = CryptoHelper.getInstance().decryptResponse(bodyContent);
				if (!ObjectUtils.isEmpty(bodyContent)) {
					try {
						JsonArray jArray = new JsonArray(bodyContent);
						Logger.debug(
								TAG,
								String.format("Action name = [%s], https response body = %s", actionName,
										jArray.toString()));
						if (jArray != null && !"".equals(jArray) && jArray.length() > 0) {
							JsonObject returnJson = jArray.optObject(0);

							if (returnJson != null && !"".equals(returnJson)) {
								// Here responseCode is checked only after BODY is found, so a
								// reply with a non-zero code but no BODY reports an empty code and
								// message rather than the server's.
								JsonObject bodyJson = returnJson.getJsonObject("BODY");
								if (bodyJson != null && !"".equals(bodyJson)) {
									String responseCode = returnJson.getString("responseCode");
									if ("0".equals(responseCode)) {
										deliverSuccess(bodyJson, actionName);
									} else {
										deliverError(returnJson.getString("responseCode"), returnJson.getString("errorMsg"));
									}
								} else {
									deliverError("", "");
								}
							} else {
								deliverError("", "");
							}
						} else {
							deliverError("", "");
						}

					} catch (JSONException e) {
						deliverError("", "");
					}
				} else {
					deliverError("", "");
				}
			}
		} else {
			deliverError("", "");
		}
	}

	/**
	 * 输出错误信息
	 */
	private void deliverError(String errorCode, String errorMessage) {
		// Every error path in this class funnels through here, so onFailure always receives an
		// object with errorCode and message keys.
		JsonObject obj = new JsonObject();
		obj.put(ERROR_CODE_KEY, errorCode);
		obj.put("message", errorMessage);
		deliverResult(obj, actionName);

	}

	/**
	 * 网络连接开始
	 */
	@Override
	public void onRequestStart() {
		// With a known activity the callback runs on its UI thread; otherwise it runs on whichever
		// thread called this.
		if (currentActivity != null) {
			currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					callback.onRequestStart();

				}
			});
		} else {
			callback.onRequestStart();
		}
	}

	/**
	 * 网络连接结束
	 */
	@Override
	public void onRequestFinish() {
		// Reached from the HTTP layer and also from deliverResult after each error delivery.
		if (currentActivity != null) {
			currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					callback.onRequestFinish();
				}
			});

		} else {
			callback.onRequestFinish();
		}
	}

	/**
	 * 请求成功返回
	 */
	private void deliverSuccess(final JsonObject body, final String actionName) {
		// Posts onSuccess with the BODY object and action name to the UI thread when an activity
		// is known, or calls it directly otherwise.
		if (currentActivity != null) {
			currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess(body, actionName);
				}
			});
		} else {
			callback.onSuccess(body, actionName);
		}
	}

	/**
	 * 请求错误返回
	 */
	private void deliverResult(final JsonObject obj, final String actionName) {

		// onFailure is posted before onRequestFinish is called. From a background thread both are
		// queued on the UI thread in that order, so the callback sees the failure before the
		// finish.
		if (currentActivity != null) {
			currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					callback.onFailure(obj, actionName);
				}
			});
		} else {
			callback.onFailure(obj, actionName);
		}
		// 请求结束
		onRequestFinish();
	}

	// 提示框
	private void showErrorDialog(String str) {
		// The OK button logs the user out and opens the login screen.
		CustomDialog dialog = new CustomDialog(currentActivity);
		dialog.showSingleButton("", "", str, "", new CustomDialog.SingleButtonListener() {
			@Override
			public void onOkListener() {
				logoutAndGoHome(true);
			}
		});
	}

	private void logoutAndGoHome(boolean isAutoLogin) {
		// Clears the stored password preference and the application's login info before leaving
		// the current screen.
		CommonUtils.setPrefString(currentActivity, "password", "");
		if (null != application) {
			application.constants.clearLoginInfo();
		}
		Intent intent = new Intent();
		intent.setClass(currentActivity, LoginActivity.class);
		intent.putExtra("fromActivity", ActionResponseHandler.class.getSimpleName());
		intent.putExtra("toActivity", HomeActivity.class.getName());
		// NEW_TASK together with CLEAR_TASK removes the existing task's activities, so the user
		// cannot go back to the screen that got the error; the extras name this class as the
		// origin and HomeActivity as the target.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		currentActivity.startActivity(intent);
	}

	// 切换账号
	private void showLoginRequired(String str) {
		CustomDialog dialog = new CustomDialog(currentActivity);
		// An empty errorMsg is replaced by a fixed prompt text. The OK button opens LoginActivity,
		// passing the current activity's simple and full class names.
		dialog.showSingleButtonSimple(ObjectUtils.isEmpty(str) ? "请登录后再使用本功能" : str, EMPTY_A,
				new CustomDialog.SingleButtonListener() {
					@Override
					public void onOkListener() {
						LoginActivity.startWithTarget(currentActivity, currentActivity.getClass().getSimpleName(),
								currentActivity.getClass().getName());
					}
				});
	}

	// 认证提示框
	private void showAuthenticationPrompt(String str, String authAdd) {
		final AipApplication application = (AipApplication) currentActivity.getApplication();
		long failCount = application.constants.failCount;
		// 关闭对话框
		currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				currentActivity.dismissLoadingDialog();
			}
		});
		CustomDialog dialog = new CustomDialog(currentActivity);
		if (failCount >= 4) {
			dialog.showSingleButton("", "", authAdd, "", new CustomDialog.SingleButtonListener() {
				@Override
				public void onOkListener() {

				}
			});
		} else {
			dialog.showDoubleButtonWithTitles("", "", authAdd, "", "", new CustomDialog.DoubleButtonListener() {
				@Override
				public void onRightBtnListener() {
					currentActivity.startActivity(new Intent(currentActivity, MyAuthenticationRevisionActivity.class));
				}

				@Override
				public void onLeftBtnListener() {
				}
			});
		}

	}

	// 实名认证提示框
	private void showRealNameDialog(String str) {
		CustomDialog dialog = new CustomDialog(currentActivity);
		// The right button opens MyAuthenticationRevisionActivity; the left button has no action
		// of its own.
		dialog.showDoubleButton(str, "", "", new CustomDialog.DoubleButtonListener() {

			@Override
			public void onLeftBtnListener() {

			}

			@Override
			public void onRightBtnListener() {
				MyAuthenticationRevisionActivity.start(currentActivity);
			}
		});
	}

}
