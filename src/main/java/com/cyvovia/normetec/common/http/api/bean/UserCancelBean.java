package com.cyvovia.normetec.common.http.api.bean;

/**
 * Game-server answer with no data read: the {code, message} envelope.
 */
public class UserCancelBean {
    /**
     * code is 0 and message is null when their keys are missing.
     */
    private int code;
    private String message;

    public int getCode() { return code; }

    public String getMessage() { return message; }
}
