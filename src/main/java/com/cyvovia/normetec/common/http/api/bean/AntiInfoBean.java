/*
 * Response model for the anti-addiction calls: code and message, plus data with an error and the
 * anti-addiction level. The fields have no setters, so only deserialization fills them, and absent
 * keys leave 0 or null.
 */
package com.cyvovia.normetec.common.http.api.bean;

import com.google.gson.JsonElement;

/**
 * Answer of the anti-addiction (real-name) calls; error is set when a check failed.
 */
public class AntiInfoBean {
    private int code;
    private String message;
    private DataBean data;

    public int getCode() { return code; }

    public String getMessage() { return message; }

    public DataBean getData() { return data; }

    public static class DataBean {
        /**
         * Held as a JsonElement so an error of any JSON shape, whether object, string or null,
         * fits without a fixed type.
         */
        private JsonElement error;
        private AntiAddictionBean anti_addiction;

        public JsonElement getError() { return error; }

        public AntiAddictionBean getAnti_addiction() { return anti_addiction; }
    }

    public static class AntiAddictionBean {
        private int anti_addiction_level;

        public int getAnti_addiction_level() { return anti_addiction_level; }
    }
}
