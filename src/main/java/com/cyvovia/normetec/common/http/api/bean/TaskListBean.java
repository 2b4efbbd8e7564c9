/*
 * Response model for the task list: code, message and data with two lists, daily tasks and game
 * tasks. Either list is null when its key is absent, so it is checked before iterating.
 */
package com.cyvovia.normetec.common.http.api.bean;

import java.util.List;

/**
 * Answer of GET tasks: the daily tasks and the game tasks.
 */
public class TaskListBean {
    private int code;
    private String message;
    private DataBean data;

    public int getCode() { return code; }

    public String getMessage() { return message; }

    public DataBean getData() { return data; }

    public static class DataBean {
        private List<DailyTasksBean> daily_tasks;
        private List<GameTasksBean> game_tasks;

        public List<DailyTasksBean> getDaily_tasks() { return daily_tasks; }

        public List<GameTasksBean> getGame_tasks() { return game_tasks; }

        /**
         * A daily task carries two counts, require_times and finished_times, and a double-reward
         * flag; the class never compares the counts or derives status from them, and status is
         * kept as the server sent it.
         */
        public static class DailyTasksBean {
            private int id;
            private String name;
            private int reward_type;
            private double reward_value;
            private int require_times;
            private int finished_times;
            private int status;
            private boolean can_double_reward;

            public int getId() { return id; }

            public String getName() { return name; }

            public int getReward_type() { return reward_type; }

            public double getReward_value() { return reward_value; }

            public int getRequire_times() { return require_times; }

            public int getFinished_times() { return finished_times; }

            public int getStatus() { return status; }

            /**
             * Takes the is prefix because the field is a boolean.
             */
            public boolean isCan_double_reward() { return can_double_reward; }
        }

        /**
         * A game task has the same id, name, reward and status fields as a daily task, but no
         * counts and no double-reward flag.
         */
        public static class GameTasksBean {
            private int id;
            private String name;
            private int reward_type;
            private double reward_value;
            private int status;

            public int getId() { return id; }

            public String getName() { return name; }

            public int getReward_type() { return reward_type; }

            public double getReward_value() { return reward_value; }

            public int getStatus() { return status; }
        }
    }
}
