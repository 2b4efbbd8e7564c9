package com.ad.adcaffe.Model;

/**
 * Strategy service response: strategy, waterfall timestamp, whether to refresh the config, and
 * an optional bid ad.
 */
public class AdServerStrategyResponse {

    public StrategyBean strategy;
    public long waterfall_ts;
    /**
     * Gson leaves primitive fields at 0 when their key is absent, so a missing refresh_config
     * reads as 0.
     */
    public int refresh_config;
    /**
     * Null when the response carries no bid ad.
     */
    public AdResponse adResp;

    public StrategyBean getStrategy() {
        return strategy;
    }

    public long getWaterfall_ts() {
        return waterfall_ts;
    }

    public int getRefresh_config() {
        return refresh_config;
    }

    public AdResponse getAdResp() {
        return adResp;
    }

    /**
     * The waterfall string needs a second JSON parse into StrategyWaterfall objects before its
     * tiers can be used.
     */
    public static class StrategyBean {
        /**
         * 0 new record and bid, 1 keep or refresh, 2 replace the waterfall
         */
        public int flag;
        public int strategy_id;
        public long strategy_ts;
        /**
         * StrategyWaterfall[] as a JSON string
         */
        public String waterfall;

        public int getFlag() {
            return flag;
        }

        public int getStrategy_id() {
            return strategy_id;
        }

        public long getStrategy_ts() {
            return strategy_ts;
        }

        public String getWaterfall() {
            return waterfall;
        }
    }
}
