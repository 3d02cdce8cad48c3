package com.evvinia.tonglianqianbao.callback;

import com.dratania.ofa.utils.json.JsonObject;

/**
 * The outcome of a request sent through ActionResponseHandler or SoaResponseHandler, on the main thread:
 * onRequestStart when it starts, then onSuccess with the answer's BODY or onFailure with {"errorCode","message"},
 * then onRequestFinish; onResponse when the request was cancelled. action is the name given to the handler.
 */
public interface ApiCallback {

	void onRequestStart();

	void onRequestFinish();

	void onSuccess(JsonObject response, String action);

	void onFailure(JsonObject error, String action);

	void onResponse(String action);
}
