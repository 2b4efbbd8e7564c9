package com.ad.adcaffe.Model;

/**
 * 策略服务响应：策略、瀑布流时间戳、是否刷新配置，以及可选的竞价广告
 */
public class AdServerStrategyResponse {

    public StrategyBean strategy;
    public long waterfall_ts;
    public int refresh_config;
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

    public static class StrategyBean {
        /**
         * 0 新建记录并竞价, 1 保持或刷新, 2 替换瀑布流
         */
        public int flag;
        public int strategy_id;
        public long strategy_ts;
        /**
         * StrategyWaterfall[] 的 JSON 字符串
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
