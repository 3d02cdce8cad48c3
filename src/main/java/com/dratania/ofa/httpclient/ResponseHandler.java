package com.dratania.ofa.httpclient;

import org.apache.http.Header;

/**
 * Receives the outcome of a request made through {@link BaseHttpClient}. Every method is called on the
 * main thread: onRequestStart first, then onSuccess (2xx) or onFailure (any other status or an I/O error),
 * then onRequestFinish.
 */
public abstract class ResponseHandler {

    public void onRequestStart() {
    }

    public void onRequestFinish() {
    }

    public abstract void onSuccess(int statusCode, Header[] headers, String content);

    /** statusCode is 0 and headers null when no response arrived; error then holds the cause. */
    public abstract void onFailure(int statusCode, Header[] headers, String content, Throwable error);
}
