/*
 * Response model for the push service login: code, message and the push user id as a string inside
 * data, which is null when absent.
 */
package com.cyvovia.normetec.common.http.api.bean;

/**
 * Answer of the push service's POST user/login.
 */
public class PushUserLoginBean {
    private int code;
    private String message;
    private DataBean data;

    public int getCode() { return code; }

    public String getMessage() { return message; }

    public DataBean getData() { return data; }

    public static class DataBean {
        private String user_id;

        public String getUser_id() { return user_id; }
    }
}
