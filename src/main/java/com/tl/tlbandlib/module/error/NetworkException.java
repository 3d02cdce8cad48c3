package com.tl.tlbandlib.module.error;

/**
 * The type Network exception.
 */
public class NetworkException extends Exception {
    public static final int ERROR_CODE_1000 = 1000;
    public static final int ERROR_CODE_1001 = 1001;
    public static final int ERROR_CODE_1002 = 1002;
    public static final int ERROR_CODE_1003 = 1003;
    public static final int ERROR_CODE_1004 = 1004;
    public static final int ERROR_CODE_1005 = 1005;
    private Integer errorCode = 0;

    /**
     * Instantiates a new Network exception.
     *
     * @param errcode the errcode
     * @param msg     the msg
     */
    public NetworkException(int errcode, String msg) {
        super(msg);
        errorCode = errcode;
    }

    /**
     * Instantiates a new Network exception.
     *
     * @param exception the exception
     */
    public NetworkException(Exception exception) {
        super(exception.getMessage());
        errorCode = ERROR_CODE_1000;
    }

    /**
     * Instantiates a new Network exception.
     *
     * @param code the code
     */
    public NetworkException(int code) {
        this(code, "unknow network exception");
    }

    /**
     * Sets error code.
     *
     * @param errcode the errcode
     * @return this exception
     */
    public NetworkException setErrorCode(Integer errcode) {
        this.errorCode = errcode;
        return this;
    }

    /**
     * Gets error code.
     *
     * @return the error code
     */
    public int getErrorCode() {
        return errorCode;
    }
}
