/*
 * Response model for the withdraw history: code and data with one record per withdraw. The record
 * list is null when its key is absent.
 */
package com.cyvovia.normetec.common.http.api.bean;

import java.util.List;

/**
 * Answer of GET wallet/cash/history: the withdraws made.
 */
public class WithdrawHistoryBean {
    private int code;
    private DataBean data;

    public int getCode() { return code; }

    public DataBean getData() { return data; }

    public static class DataBean {
        private List<WithdrawRecordBean> withdraw_record;

        public List<WithdrawRecordBean> getWithdraw_record() { return withdraw_record; }

        public static class WithdrawRecordBean {
            /**
             * The amount is a double, while the cash in WalletBean's options is a float.
             */
            private double cash_num;
            /** Day as a yyyyMMdd number. */
            private long withdraw_time;
            /**
             * A status code kept as sent; nothing here maps it to a meaning.
             */
            private int withdraw_status;

            public double getCash_num() { return cash_num; }

            public long getWithdraw_time() { return withdraw_time; }

            public int getWithdraw_status() { return withdraw_status; }
        }
    }
}
