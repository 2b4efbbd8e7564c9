/*
 * Response model for the check-in call, with code, message and a data block. Missing keys leave 0
 * or null, and a missing data block makes getData return null, so it is checked before its fields
 * are read.
 */
package com.cyvovia.normetec.common.http.api.bean;

import java.util.List;

/**
 * Answer of POST check_in/status_and_reward: the week's check-in state and today's reward.
 */
public class CheckInStatusAndRewardBean {
    private int code;
    private String message;
    private DataBean data;

    public int getCode() { return code; }

    public String getMessage() { return message; }

    public DataBean getData() { return data; }

    public static class DataBean {
        /**
         * Both lists are kept as sent; nothing here checks that they have the same length.
         */
        private List<Integer> daily_rewards_config;
        private List<Integer> check_in_status;
        private int today_double_status;
        private String event_id;
        /**
         * The reward is a double while current_coin_value is an int, so adding one to the other
         * needs a conversion.
         */
        private double reward_value;
        private int reward_type;
        private int current_coin_value;

        public List<Integer> getDaily_rewards_config() { return daily_rewards_config; }

        public List<Integer> getCheck_in_status() { return check_in_status; }

        public int getToday_double_status() { return today_double_status; }

        public String getEvent_id() { return event_id; }

        public double getReward_value() { return reward_value; }

        public int getReward_type() { return reward_type; }

        public int getCurrent_coin_value() { return current_coin_value; }
    }
}
