package com.talvelio.api.lling;

/**
 * The app's listener for one door open; every callback is optional. onRunning comes first, when the
 * scan starts.
 */
public class LLingOpenDoorStateListener implements ConnectListener {

    public void onRunning() {
    }

    @Override
    public void onOpenSuccess(String key, String sn, int code) {
    }

    @Override
    public void onOpenFaild(int failState, int code, String key, String sn, String msg) {
    }

    @Override
    public void onFoundDevice(String key, String sn, int code) {
    }
}
