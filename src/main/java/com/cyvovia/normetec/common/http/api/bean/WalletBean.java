/*
 * Response model for the wallet: code, message and data with the coin count, red packet cash,
 * today's withdraw count and the withdraw options. Absent keys leave 0 or null.
 */
package com.cyvovia.normetec.common.http.api.bean;

import java.util.List;

/**
 * Answer of GET wallet/v2: coins, red packet cash and the withdraw options.
 */
public class WalletBean {
    private int code;
    private String message;
    private DataBean data;

    public int getCode() { return code; }

    public String getMessage() { return message; }

    public DataBean getData() { return data; }

    public static class DataBean {
        private int current_pig_coin;
        /**
         * Cash is a float, so decimal amounts are approximate: 0.3 is stored as about 0.30000001.
         */
        private float red_packet;
        private int today_withdraw_times;
        private List<WithdrawConfigBean> withdraw_config;

        public int getCurrent_pig_coin() { return current_pig_coin; }

        public float getRed_packet() { return red_packet; }

        public int getToday_withdraw_times() { return today_withdraw_times; }

        public List<WithdrawConfigBean> getWithdraw_config() { return withdraw_config; }

        /**
         * One withdraw option: its cash amount, a count, a status and the requirements to unlock
         * it, all read as sent; nothing here checks whether a user meets them.
         */
        public static class WithdrawConfigBean {
            private float cash;
            private int count;
            private int status;
            private int checkpoints_needed;
            private int login_day_needed;
            private int prop_unlocks_num;
            /**
             * A string paired with prop_unlocks_num.
             */
            private String prop_unlocks_type;
            private int total_day_needed;

            public float getCash() { return cash; }

            public int getCount() { return count; }

            public int getStatus() { return status; }

            public int getCheckpoints_needed() { return checkpoints_needed; }

            public int getLogin_day_needed() { return login_day_needed; }

            public int getProp_unlocks_num() { return prop_unlocks_num; }

            public String getProp_unlocks_type() { return prop_unlocks_type; }

            public int getTotal_day_needed() { return total_day_needed; }
        }
    }
}
