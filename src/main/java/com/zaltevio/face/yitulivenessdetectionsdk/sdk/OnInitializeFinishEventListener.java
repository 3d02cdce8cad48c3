package com.zaltevio.face.yitulivenessdetectionsdk.sdk;

public interface OnInitializeFinishEventListener {
    /** On the UI thread. */
    void onFinish();

    /** On the thread that initialized. */
    void onFail(Exception e);
}
