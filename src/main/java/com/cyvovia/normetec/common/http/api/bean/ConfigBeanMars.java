package com.cyvovia.normetec.common.http.api.bean;

/**
 * The idiom game's config in GET config (data.idiom), also built from the local config.
 */
public class ConfigBeanMars {
    public int code;
    public DataBean data;

    public static class DataBean {
        /**
         * Null when the JSON has no idiom key.
         */
        public IdiomBean idiom;
    }
}
