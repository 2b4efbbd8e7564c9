/*
 * Response model for the reward history: code and data with a list of entries, each holding a
 * name, a time and an int value. The list is null when its key is absent.
 */
package com.cyvovia.normetec.common.http.api.bean;

import java.util.List;

/**
 * Answer of GET wallet/history: the coin rewards received.
 */
public class WalletHistoryBean {
    private int code;
    private DataBean data;

    public int getCode() { return code; }

    public DataBean getData() { return data; }

    public static class DataBean {
        private List<RewardListBean> reward_list;

        public List<RewardListBean> getReward_list() { return reward_list; }

        public static class RewardListBean {
            private String name;
            /** Time in milliseconds. */
            private long date;
            private int value;

            public String getName() { return name; }

            public long getDate() { return date; }

            public int getValue() { return value; }
        }
    }
}
