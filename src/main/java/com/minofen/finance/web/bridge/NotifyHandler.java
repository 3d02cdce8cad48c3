/*
 * Forwards the page's params, serialized as the string extra "data", in a local broadcast with a
 * fixed action. Only receivers registered through LocalBroadcastManager in this process get it,
 * and no response goes back to the page.
 */
package com.minofen.finance.web.bridge;

import android.app.Fragment;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class NotifyHandler extends BaseJsHandler {
    @Override
    protected void execute() {

        LocalBroadcastManager broadcastManager =
                LocalBroadcastManager.getInstance((
                        (Fragment) webHost).getActivity());
        Intent intent = new Intent("ZAFSDKNotification");
        intent.putExtra("data", params.toString());

        broadcastManager.sendBroadcast(intent);
    }
}
