package com.minofen.finance.web.bridge;

import com.minofen.finance.web.WebPageView;

import org.json.JSONObject;

/**
 * One bridge call from the page: CommandDispatcher gives it the page host and the call's params,
 * and start runs it. Replies carry the page's callback id ("success" or "fail" in params).
 */
public abstract class BaseJsHandler {
    protected WebPageView webHost;
    protected JSONObject params;

    public void setWebHost(WebPageView webHost) {
        this.webHost = webHost;
    }

    public void setParams(JSONObject params) {
        // a call without params reads as an empty object
        this.params = params != null ? params : new JSONObject();
    }

    public void start() {
        execute();
    }

    protected abstract void execute();

    protected String getSuccessCallbackId() {
        return params.optString("success");
    }

    protected String getFailCallbackId() {
        return params.optString("fail");
    }
}
