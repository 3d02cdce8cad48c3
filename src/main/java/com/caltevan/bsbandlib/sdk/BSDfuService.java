package com.caltevan.bsbandlib.sdk;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * The Nordic DFU service DfuUpdater starts; its notification opens BSDfuNotificationActivity.
 */
public class BSDfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return BSDfuNotificationActivity.class;
    }
}
