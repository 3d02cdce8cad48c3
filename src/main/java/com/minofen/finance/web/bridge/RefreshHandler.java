package com.minofen.finance.web.bridge;

/**
 * "close": the page asks to be closed.
 */
public class RefreshHandler extends BaseJsHandler {
    @Override
    protected void execute() {
        webHost.closePage();
    }
}
