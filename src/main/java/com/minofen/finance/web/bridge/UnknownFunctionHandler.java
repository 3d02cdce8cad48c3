/*
 * Answers a "func" that has no entry in the dispatcher's table. It sends the fail callback a fixed
 * message with code "10000" stored as a string.
 */
package com.minofen.finance.web.bridge;

import org.json.JSONException;
import org.json.JSONObject;

public class UnknownFunctionHandler extends BaseJsHandler {
	@Override
	protected void execute() {
		JSONObject result = new JSONObject();
		JSONObject response = new JSONObject();
		try {
			response.put("message", "函数未定义");
			response.putOpt("code", "10000");
			result.putOpt("response", response);
			result.putOpt("callbackId", getFailCallbackId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		webHost.sendResponse(result);

	}
}
