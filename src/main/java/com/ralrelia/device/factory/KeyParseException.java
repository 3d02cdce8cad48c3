package com.ralrelia.device.factory;

/** A key whose device serial number cannot be read. */
public class KeyParseException extends Exception {
    public KeyParseException(String message) {
        super(message);
    }
}
