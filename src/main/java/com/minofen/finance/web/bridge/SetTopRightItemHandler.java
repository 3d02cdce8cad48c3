/*
 * Passes the label "name" and the callback id "callback" from params to the host's right-hand
 * button; missing values become empty strings.
 */
package com.minofen.finance.web.bridge;

public class SetTopRightItemHandler extends BaseJsHandler {
    @Override
    protected void execute() {
        String name = params.optString("name");
        String callbackId = params.optString("callback");
        webHost.setRightButton(name,callbackId);
    }
}
