/*
 * Response model for a task reward claim: code, message and data with the coin balance, the reward
 * type and value, and an event id.
 */
package com.cyvovia.normetec.common.http.api.bean;

/**
 * Answer of a task reward claim.
 */
public class TaskRewardBean {
    private int code;
    private String message;
    private DataBean data;

    public int getCode() { return code; }

    public String getMessage() { return message; }

    public DataBean getData() { return data; }

    public static class DataBean {
        private int current_coin_value;
        private int reward_type;
        /**
         * A double, unlike the int balance.
         */
        private double reward_value;
        private String event_id;

        public int getCurrent_coin_value() { return current_coin_value; }

        public int getReward_type() { return reward_type; }

        public double getReward_value() { return reward_value; }

        public String getEvent_id() { return event_id; }
    }
}
