/*
 * Response model for the reward-double calls, with code, message and data.
 */
package com.cyvovia.normetec.common.http.api.bean;

/**
 * Answer of the reward-double calls: the doubled reward and the new totals.
 */
public class RewardDoubleBean {
    private int code;
    private String message;
    private DataBean data;

    public int getCode() { return code; }

    public String getMessage() { return message; }

    public DataBean getData() { return data; }

    public static class DataBean {
        /**
         * Two separate totals come back; nothing here relates total_coin_value to total_value.
         */
        private int total_coin_value;
        private int total_value;
        private int reward_type;
        /**
         * The reward is a double while both totals are ints.
         */
        private double reward_value;

        public int getTotal_coin_value() { return total_coin_value; }

        public int getTotal_value() { return total_value; }

        public int getReward_type() { return reward_type; }

        public double getReward_value() { return reward_value; }
    }
}
