/*
 * Response model for the pig game's config: code plus data holding box rules, prop rules and the
 * per-level list. Nothing here validates any value; keys absent from the answer leave 0, 0.0 or
 * null, and a missing data block makes getData return null.
 */
package com.cyvovia.normetec.common.http.api.bean;

import java.util.List;

/**
 * The pig game's rules in GET config: box and prop rewards and the pig levels.
 */
public class ConfigBean {
    private int code;
    private DataBean data;

    public int getCode() { return code; }

    public DataBean getData() { return data; }

    public static class DataBean {
        private BoxRulesBean box_rules;
        private PropRulesBean prop_rules;
        private List<DogLevelListBean> dog_level_list;

        public BoxRulesBean getBox_rules() { return box_rules; }

        public PropRulesBean getProp_rules() { return prop_rules; }

        public List<DogLevelListBean> getDog_level_list() { return dog_level_list; }

        /**
         * Box reward: a probability held as a float and an int coin range; nothing here checks
         * that min_coin is at most max_coin or that the probability lies in any range.
         */
        public static class BoxRulesBean {
            private float coin_probability;
            private int min_coin;
            private int max_coin;

            public float getCoin_probability() { return coin_probability; }

            public int getMin_coin() { return min_coin; }

            public int getMax_coin() { return max_coin; }
        }

        /**
         * The same coin fields as BoxRulesBean, plus two counts, daily_times and num_of_same_time,
         * taken as sent.
         */
        public static class PropRulesBean {
            private float coin_probability;
            private int daily_times;
            private int min_coin;
            private int max_coin;
            private int num_of_same_time;

            public float getCoin_probability() { return coin_probability; }

            public int getDaily_times() { return daily_times; }

            public int getMin_coin() { return min_coin; }

            public int getMax_coin() { return max_coin; }

            public int getNum_of_same_time() { return num_of_same_time; }
        }

        /**
         * One entry per level, identified by the level int; the list keeps the server's order, and
         * nothing here sorts or deduplicates it.
         */
        public static class DogLevelListBean {
            private int level;
            private String name;
            /**
             * The prices, the ratio, the speed and the reward are all doubles, unlike the int
             * level.
             */
            private double coin_price;
            private double init_dog_price;
            private double increase_ratio;
            private double recycle_price;
            private double generate_speed;
            private double reward_coin_value;

            public int getLevel() { return level; }

            public String getName() { return name; }

            public double getCoin_price() { return coin_price; }

            public double getInit_dog_price() { return init_dog_price; }

            public double getIncrease_ratio() { return increase_ratio; }

            public double getRecycle_price() { return recycle_price; }

            public double getGenerate_speed() { return generate_speed; }

            public double getReward_coin_value() { return reward_coin_value; }
        }
    }
}
