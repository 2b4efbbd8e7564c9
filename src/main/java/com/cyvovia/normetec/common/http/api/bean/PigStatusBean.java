package com.cyvovia.normetec.common.http.api.bean;

import java.util.List;

/**
 * Answer of GET user_status: coins, hp and the unfinished tasks. Screens also build one to pass
 * new coin values to Unity, so data starts as an empty DataBean.
 */
public class PigStatusBean {
    private int code;
    private String message;
    /**
     * Starts as an empty bean so code that builds one can set coins and hp at once. A missing data
     * key keeps this bean, and an explicit JSON null replaces it with null.
     */
    private DataBean data = new DataBean();

    public int getCode() { return code; }

    public String getMessage() { return message; }

    public DataBean getData() { return data; }

    public static class DataBean {
        private int coin_value;
        private int hp_value;
        /**
         * Can be null even when data is not.
         */
        private List<UnfinishTaskListBean> unfinish_task_list;

        public int getCoin_value() { return coin_value; }

        public void setCoin_value(int coin_value) { this.coin_value = coin_value; }

        public int getHp_value() { return hp_value; }

        public void setHp_value(int hp_value) { this.hp_value = hp_value; }

        public List<UnfinishTaskListBean> getUnfinish_task_list() { return unfinish_task_list; }

        public static class UnfinishTaskListBean {
            private int action;
            private int task_id;

            public int getAction() { return action; }

            public int getTask_id() { return task_id; }
        }
    }
}
