package com.talvelio.api.lling.exception;

/** The SDK's unchecked error for a bad or unreadable key. */
public class LLingException extends RuntimeException {
    public LLingException(String message) {
        super(message);
    }
}
