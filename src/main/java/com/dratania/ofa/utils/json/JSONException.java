package com.dratania.ofa.utils.json;

/** Unchecked JSON error: readers are called outside try blocks, callers catch it where they care. */
public class JSONException extends RuntimeException {
    public JSONException(String message) {
        super(message);
    }

    public JSONException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
