package com.tl.tlbandlib.listener;

import android.content.Context;

/**
 * The app's handler of one scheme URL the page opens (TLSDK://...).
 */
public interface TLSchemeUrlListener {
    void onSchemeNativeURL(Context context, String url, String data, TLSchemeNativeURLHandle handle);
}
