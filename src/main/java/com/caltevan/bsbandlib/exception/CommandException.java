package com.caltevan.bsbandlib.exception;

/**
 * Thrown by the transport when a frame cannot be sent or no reply arrives in time.
 */
public class CommandException extends Exception {

    public enum ExceptionType {
        EXCEPTION_TYPE_TIMEOUT,
        EXCEPTION_TYPE_PARAMS_ERROR
    }

    private final ExceptionType type;

    public CommandException(ExceptionType type) {
        this(type.name(), type);
    }

    public CommandException(String message, ExceptionType type) {
        super(message);
        this.type = type;
    }

    public ExceptionType getType() {
        return type;
    }

    public ExceptionType getErrorType() {
        return type;
    }
}
