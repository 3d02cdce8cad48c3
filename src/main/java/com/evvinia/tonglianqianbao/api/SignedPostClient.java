/*
 * Sends action requests as signed, encrypted form posts through one shared client. postObject and
 * postBuilder turn their JSON into a string and hand it to postBody. postBody checks connectivity,
 * builds headers with the stored API prefix, encrypts the payload, signs the encrypted text and
 * posts it to ServerConfig's URL, with an ActionResponseHandler receiving the reply. The prefix is
 * mutable state on the singleton: ActionResponseHandler rewrites it from response headers, and
 * postBody always reads it through getInstance().
 */
package com.evvinia.tonglianqianbao.api;

import android.content.Context;
import android.net.Uri;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.util.NetworkUtil;
import com.dratania.ofa.httpclient.BaseHttpClient;
import com.dratania.ofa.httpclient.ClientResponse;
import com.dratania.ofa.httpclient.headers.ApiHeaders;
import com.dratania.ofa.httpclient.crypto.CryptoHelper;
import com.dratania.ofa.httpclient.crypto.ServerConfig;
import com.dratania.ofa.utils.Logger;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class SignedPostClient extends BaseHttpClient {

	public static final String TAG = SignedPostClient.class.getSimpleName();

	/**
	 * 表单提交的mimetype
	 */
	private static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";
	/**
	 * Built with the no-argument constructor, so the shared instance uses ports 80 and 443 and the
	 * 30-second timeout.
	 */
	private static final SignedPostClient INSTANCE = new SignedPostClient();
	/**
	 * Passed to ApiHeaders.buildHeaders on every post and replaced by ActionResponseHandler from
	 * response headers.
	 */
	private String apiPrefix = "";

	public SignedPostClient() {
		super(true, 80, 443);
		// 超时时间 30 秒
		setTimeout(30000);
	}

	/**
	 * Unlike the no-argument constructor, this constructor and the next one do not call
	 * setTimeout.
	 */
	public SignedPostClient(int httpPort) {
		super(true, httpPort, 443);
	}

	public SignedPostClient(int httpPort, int httpsPort) {
		super(true, httpPort, httpsPort);
	}

	public String getApiPrefix() {
		return apiPrefix;
	}

	public void setApiPrefix(String apiPrefix) {
		this.apiPrefix = apiPrefix;
	}

	public static SignedPostClient getInstance() {
		return INSTANCE;
	}

	/**
	 * 请求地址
	 */
	public String getUrl() {
		return ServerConfig.getServerUrl();
	}

	/**
	 * 请求
	 * 
	 * @param context
	 * @param headers
	 * @param jsonObject
	 * @param responseHandler
	 */
	public ClientResponse postObject(Context context, Map<String, String> headers, JsonObject jsonObject,
			ActionResponseHandler responseHandler) {
		// Wraps the single object in a one-element array, the same top-level shape the response
		// parser reads.
		JsonArray jsonArray = new JsonArray();
		jsonArray.add(jsonObject);

		return postBody(context, headers, jsonArray.toString(), responseHandler);
	}

	/**
	 * 转化json
	 * 
	 * @param context
	 * @param headers
	 * @param jsonArray
	 * @param responseHandler
	 */
	public ClientResponse postBuilder(Context context, Map<String, String> headers, JsonArray jsonArray,
			ActionResponseHandler responseHandler) {
		String params = jsonArray.toString();
		return postBody(context, headers, params, responseHandler);
	}

	/**
	 * 字符串加密、签名后以表单提交
	 * 
	 * @param context
	 * @param headers
	 *            请求头
	 * @param params
	 *            请求参数
	 * @param responseHandler
	 *            ActionResponseHandler
	 */
	public ClientResponse postBody(Context context, Map<String, String> headers, String params,
			ActionResponseHandler responseHandler) {
		ClientResponse clientResponse = null;

		if (NetworkUtil.isNetworkAvailable(context)) {
			// The prefix comes from the shared instance, not from this one, so any instance sends
			// the singleton's prefix.
			headers = ApiHeaders.buildHeaders(context, SignedPostClient.getInstance().getApiPrefix(), headers);

			String postParams = params;
			postParams = CryptoHelper.getInstance().encryptRequest(postParams);
			// The signature is computed over the encrypted text before URI encoding. It travels in
			// the X-APSignature header, while the encoded encrypted text goes in the params form
			// field.
			String signature = CryptoHelper.getInstance().signRequest(postParams);
			String encodedParams = "params=" + Uri.encode(postParams);
			headers.put("X-APSignature", signature);

			Logger.debug(TAG, String.format("Action name = [%s], url = [%s]", responseHandler.actionName,
					getUrl()));
			Logger.debug(TAG, String.format("Action name = [%s], https method = post", responseHandler.actionName));
			Logger.debug(
					TAG,
					String.format("Action name = [%s], https request header = %s", responseHandler.actionName,
							new JsonObject(headers).toString()));
			// Logs the plaintext params from before encryption, not the body actually sent.
			Logger.debug(
					TAG,
					String.format("Action name = [%s], https request body = %s", responseHandler.actionName,
							params));

			try {
				clientResponse = post(context, getUrl(), toHeaders(headers), encodedParams,
						CONTENT_TYPE_FORM, responseHandler);
			} catch (UnsupportedEncodingException e) {
				Logger.error(TAG, e.getMessage());
				// Status 9999 with a message and a null error: ActionResponseHandler.onFailure
				// skips its empty-content checks and delivers this text as the message.
				responseHandler.onFailure(9999, null, "后台系统异常[9999]", null);
			}
		} else {
			// Without a network no request is made and null is returned. The handler receives
			// status 404 with the string resource text, which it delivers as the error message.
			responseHandler.onFailure(404, null, context.getString(R.string.isNetworkAvailable), null);
		}

		return clientResponse;
	}

	/**
	 * 将请求头转化为Header[]
	 * 
	 * @param headerMap
	 */
	public Header[] toHeaders(Map<String, String> headerMap) {
		// A null map yields null; otherwise the array has one entry per map entry, in the map's
		// iteration order.
		Header[] headers = null;
		if (headerMap != null) {
			headers = new Header[headerMap.size()];
			int i = 0;
			for (Iterator<Map.Entry<String, String>> cursor = headerMap.entrySet().iterator(); cursor.hasNext();) {
				Map.Entry<String, String> entry = (Map.Entry<String, String>) cursor.next();
				headers[i] = new BasicHeader(entry.getKey(), entry.getValue());
				i++;
			}
		}

		return headers;
	}
}
