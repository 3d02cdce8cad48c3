package com.caltevan.bsbandlib.net;

public interface VersionCheckCallback {
    /** The server answered; the result is the VersionCheckTask itself. */
    void onResult(NetResult result);

    /** No answer: the HTTP status, or -1 when the server could not be reached. */
    void onNetworkError(int code);
}
