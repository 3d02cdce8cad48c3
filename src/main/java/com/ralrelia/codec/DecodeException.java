package com.ralrelia.codec;

/** A V2 device key that does not decode. */
public class DecodeException extends Exception {
    public DecodeException(String message) {
        super(message);
    }
}
