package com.evvinia.tonglianqianbao.callback;

import android.content.Context;

import com.evvinia.tonglianqianbao.api.SignedPostClient;
import com.dratania.ofa.httpclient.crypto.ServerConfig;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * ServiceGateway's channel. A call is posted like WalletApi's (signed and encrypted by SignedPostClient), with
 * its channel as X-APRoute ("soa", "invoice", "h5", "appService", "sso") and {"service","method","args"} as
 * its body; the answer has the wallet gateway's shape. It goes to the wallet gateway unless the system
 * property tl.soa.url names another address.
 */
public class ServiceClient extends SignedPostClient {

	private static final ServiceClient INSTANCE = new ServiceClient();

	public static ServiceClient getInstance() {
		return INSTANCE;
	}

	@Override
	public String getUrl() {
		return System.getProperty("tl.soa.url", ServerConfig.getServerUrl());
	}

	public void postSoa(Context context, String service, String method, Map<String, String> headers,
			Map<String, Object> args, SoaResponseHandler handler) {
		post(context, "soa", service, method, headers, args, handler);
	}

	public void postInvoice(Context context, String service, String method, Map<String, String> headers,
			Map<String, Object> args, SoaResponseHandler handler) {
		post(context, "invoice", service, method, headers, args, handler);
	}

	public void postH5(Context context, String service, String method, Map<String, String> headers,
			Map<String, Object> args, SoaResponseHandler handler) {
		post(context, "h5", service, method, headers, args, handler);
	}

	public void postAppService(Context context, String service, String method, Map<String, String> headers,
			Map<String, Object> args, SoaResponseHandler handler) {
		post(context, "appService", service, method, headers, args, handler);
	}

	public void postSso(Context context, String service, String method, Map<String, String> headers,
			Map<String, Object> args, SoaResponseHandler handler) {
		post(context, "sso", service, method, headers, args, handler);
	}

	private void post(Context context, String route, String service, String method, Map<String, String> headers,
			Map<String, Object> args, SoaResponseHandler handler) {
		Map<String, String> requestHeaders = new HashMap<String, String>();
		if (headers != null) {
			requestHeaders.putAll(headers);
		}
		requestHeaders.put("X-APRoute", route);
		JsonObject body = new JsonObject();
		body.put("service", service);
		body.put("method", method);
		body.put("args", new JsonObject(args == null ? new HashMap<String, Object>() : args));
		postObject(context, requestHeaders, body, handler);
	}
}
