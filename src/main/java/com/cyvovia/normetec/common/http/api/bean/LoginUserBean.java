/*
 * Response model for the login call. The token sits in data, and the user's id sits one level
 * deeper in data.user_info.uid, so both data and user_info need a null check before the uid is
 * read.
 */
package com.cyvovia.normetec.common.http.api.bean;

/**
 * Answer of POST user/v2/login: the session token and the user's id.
 */
public class LoginUserBean {
    private int code;
    private String message;
    private DataBean data;

    public int getCode() { return code; }

    public String getMessage() { return message; }

    public DataBean getData() { return data; }

    public static class DataBean {
        private String token;
        private UserInfoBean user_info;

        public String getToken() { return token; }

        public UserInfoBean getUser_info() { return user_info; }
    }

    public static class UserInfoBean {
        private String uid;

        public String getUid() { return uid; }
    }
}
