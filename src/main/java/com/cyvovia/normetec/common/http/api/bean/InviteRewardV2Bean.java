/*
 * Response model for the invite report: code, message and the reward as an int inside data, which
 * is null when the answer lacks it.
 */
package com.cyvovia.normetec.common.http.api.bean;

/**
 * Answer of POST invite/v2/report/invitee: the invite reward.
 */
public class InviteRewardV2Bean {
    private int code;
    private String message;
    private DataBean data;

    public int getCode() { return code; }

    public String getMessage() { return message; }

    public DataBean getData() { return data; }

    public static class DataBean {
        private int reward_value;

        public int getReward_value() { return reward_value; }
    }
}
