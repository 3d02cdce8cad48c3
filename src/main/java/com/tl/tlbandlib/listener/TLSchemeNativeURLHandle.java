package com.tl.tlbandlib.listener;

/**
 * Hands the app's result of a scheme URL back to the page (data: a JSON object string, or null).
 */
public interface TLSchemeNativeURLHandle {
    void onNativeURLFinish(String data);
}
