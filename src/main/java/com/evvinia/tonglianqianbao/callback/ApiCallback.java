package com.evvinia.tonglianqianbao.callback;

import com.dratania.ofa.utils.json.JsonObject;

/**
 * The outcome of a request sent through ActionResponseHandler or SoaResponseHandler, on the main thread:
 * onStart2 when it starts, then onSuccess with the answer's BODY or onFailure with {"errorCode","message"},
 * then onFinish2; onResponse when the request was cancelled. action is the name given to the handler.
 */
public interface ApiCallback {

	void onStart2();

	void onFinish2();

	void onSuccess(JsonObject response, String action);

	void onFailure(JsonObject error, String action);

	void onResponse(String action);
}
