/*
 * Runs one service call off the UI thread and sends the result back to the ServiceRequest that
 * started it. The request JSON carries an HttpClient under "client", plus "service", "method" and
 * "args". doRequest chooses the array or object overload of call by the type of "args".
 * deliverResult then runs on the UI thread and calls handleSuccess or handleFailure according to
 * the "status" field.
 */
package com.evvinia.tonglianqianbao.common;

import android.os.AsyncTask;

import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 
 * @ClassName: ServiceTask
 */
public class ServiceTask extends AsyncTask<JsonObject, Integer, JsonObject> {
	/**
     * 保留回调请求对象
     */
    private ServiceRequest request = null;
    /**
	 * @Title: doInBackground
	 * @Description: 在后台执行请求
	 * @return JsonObject 返回类型
	 */
	@Override
	protected JsonObject doInBackground(JsonObject... args) {
		return doRequest(args);
	}
	
	/**
	 * @Title: onPostExecute
	 * @Description: 分发请求结果
	 * @param result  void 返回类型
	 */
	@Override
	protected void onPostExecute(JsonObject result) {
		deliverResult(result);
	}
	
	/**
     * 注册回调对象。
     * 
     * @param request
     */
    public ServiceTask(ServiceRequest request) {
        this.request = request;
    }
    
    /**
     * 取消请求对象的执行。
     * 
     * @return
     */
    public boolean cancelTask() {
        boolean result = false;
        if (this.cancel(true)) {
            // Once cancel(true) succeeds, the request reference is cleared, so deliverResult
            // reaches neither handler.
            this.request = null;
            result = true;
        }
        return result;
    }
	
	/**
	 * @Title: doRequest
	 * @Description: 推动Task执行的方法
	 * @return JsonObject 返回类型
	 */
	protected JsonObject doRequest(JsonObject... args) {
        JsonObject response = null;

        try {
            try {
                JsonObject request = args[0];
                HttpClient client = (HttpClient) request.get("client");
                if (request != null && client != null) {
                    // Dispatch depends on the runtime type of "args": a JsonArray goes to the
                    // array overload, and anything else is read with optJsonObject.
                    if (request.opt("args") instanceof JsonArray) {
                        return client.call(request.optString("service"), request.optString("method"), request.optJsonArray("args"));
                    }
                    return client.call(request.optString("service"), request.optString("method"), request.optJsonObject("args"));
                }
            } catch (Exception e) {
                // An exception thrown during the call becomes a response with status "error" and
                // the exception's message, so the failure reaches handleFailure instead of the
                // exception propagating.
                response = new JsonObject();
                response.put("status", "error");
                response.put("message", e.getMessage());
                return response;
            }
        } catch (Exception e) {
        }

        // 无可用的client时，或写入错误信息失败时
        response = new JsonObject();
        try {
            response.put("status", "error");
            response.put("message", "尚不支持该服务");
        } catch (Exception e) {
        }

        return response;
    }
	/**
	 * 分发请求结果
	 * @param result
	 */
	protected void deliverResult(JsonObject result) {
	    super.onPostExecute(result);
	    // Only a status of exactly "OK" counts as success. For example, {"status":"error"} or a
	    // response with no status, where optString gives "", goes to handleFailure.
	    if (! "OK".equals(result.optString("status")) && request != null) {
	        request.handleFailure(result);
	    } else if (request != null) {
	        request.handleSuccess(result);
	    }
	}

}
