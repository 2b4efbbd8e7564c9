package com.cyvovia.normetec.common.http.api.bean;

/**
 * Answer of GET game_status; the shell keeps the withdraw sign-in days and the red packet coins.
 */
public class GameStatusBean {
    private DataBean data;

    /**
     * Both getters fall back to 0 when data is missing, so callers need no null check.
     */
    public int getWithDrawSigninDays() { return data == null ? 0 : data.withdraw_signin_days; }

    public int getRedpackTotalCoins() { return data == null ? 0 : data.redpack_total_coins; }

    public static class DataBean {
        private int withdraw_signin_days;
        private int redpack_total_coins;
    }
}
