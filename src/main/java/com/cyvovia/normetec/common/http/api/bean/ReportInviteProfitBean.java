package com.cyvovia.normetec.common.http.api.bean;

/**
 * Game-server answer of a report; only its code is read.
 */
public class ReportInviteProfitBean {
    /**
     * 0 when the answer has no code key.
     */
    private int code;

    public int getCode() { return code; }
}
