/*
 * An exception carrying a result code and a message; getMessage returns the same message.
 */
package com.tms.sdk.api;

/**
 * An API failure with its result code, as the callbacks receive it.
 */
public class APIException extends Exception {
    /**
     * The code callers check, kept apart from the text.
     */
    private final String code;
    private final String msg;

    public APIException(String code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
