package com.cyvovia.normetec.common.http.api.bean;

/**
 * Game-server answer of a report; only its message is read.
 */
public class ReportAdVideoBean {
    /**
     * Null when the answer has no message key.
     */
    private String message;

    public String getMessage() { return message; }
}
