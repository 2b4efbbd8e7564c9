/*
 * Chooses placement names for native, express and reward ads from their stored click-through
 * rates. When the singleton is built, show and click counts are loaded from preferences and
 * thresholds from remote config. Each record method then bumps a count, persists it and recomputes
 * the matching strategy at once. When an ad type has enough shows but a rate below its threshold,
 * its getter switches to the low variant, and isLowStrategy reports whether either type is in that
 * state. Native and express share one decision, so they always switch together.
 */
package ad.strategy;

import app.remoteconfig.RemoteConfigAccess;
import app.util.AppPreferences;

public class AdStrategy {
    private static final String PREF_NATIVE_CLICK_COUNT = "pref_native_ad_click_count";
    private static final String PREF_NATIVE_SHOW_COUNT = "pref_native_ad_show_count";
    private static final String PREF_REWARD_CLICK_COUNT = "pref_reward_ad_click_count";
    private static final String PREF_REWARD_SHOW_COUNT = "pref_reward_ad_show_count";

    private static AdStrategy instance;

    private String nativeStrategy = "Native_Strategy";
    private String rewardStrategy = "Reward_Strategy";
    private String expressStrategy = "Express_Strategy";

    /**
     * In-memory copies of the persisted counts. The record methods keep these and preferences in
     * step.
     */
    private long nativeShowCount;
    private long nativeClickCount;
    private long rewardShowCount;
    private long rewardClickCount;

    /**
     * Minimum show counts and click-rate limits, read in loadStrategyData with 200, 0.005, 20 and
     * 0.05 passed to the remote-config lookups.
     */
    private int nativeShowThreshold;
    private int rewardShowThreshold;
    private float nativeRateThreshold;
    private float rewardRateThreshold;

    public static AdStrategy getInstance() {
        if (instance == null) {
            synchronized (AdStrategy.class) {
                if (instance == null) {
                    instance = new AdStrategy();
                }
            }
        }
        return instance;
    }

    /**
     * The constructor is public, so instances built outside getInstance each load the stored
     * counts on their own.
     */
    public AdStrategy() {
        loadStrategyData();
    }
    
    /**
     * Can be called again to re-read counts and remote thresholds. It then re-derives both
     * strategies, so they never lag the loaded data.
     */
    public void loadStrategyData() {
        nativeShowCount = AppPreferences.createDefault().getLong(PREF_NATIVE_SHOW_COUNT, 0L);
        nativeClickCount = AppPreferences.createDefault().getLong(PREF_NATIVE_CLICK_COUNT, 0L);
        rewardShowCount = AppPreferences.createDefault().getLong(PREF_REWARD_SHOW_COUNT, 0L);
        rewardClickCount = AppPreferences.createDefault().getLong(PREF_REWARD_CLICK_COUNT, 0L);

        nativeShowThreshold = RemoteConfigAccess.optInt(200, new String[0]);
        nativeRateThreshold = RemoteConfigAccess.optFloat(0.005f, new String[0]);
        rewardShowThreshold = RemoteConfigAccess.optInt(20, new String[0]);
        rewardRateThreshold = RemoteConfigAccess.optFloat(0.05f, new String[0]);

        updateNativeStrategy();
        updateRewardStrategy();
    }

    private void updateNativeStrategy() {
        // With zero shows, the float division gives NaN (no clicks) or Infinity, and both fail the
        // rate < threshold test, so the normal strategy is kept. Example with thresholds 200 and
        // 0.005: 300 shows and 1 click give about 0.0033, and 300 >= 200, so both native and
        // express go low.
        float rate = nativeClickCount / (float) nativeShowCount;
        if (nativeShowCount >= nativeShowThreshold && rate < nativeRateThreshold) {
            nativeStrategy = "Native_Low_Strategy";
            expressStrategy = "Express_Low_Strategy";
        } else {
            nativeStrategy = "Native_Strategy";
            expressStrategy = "Express_Strategy";
        }
        String info = "[native ad] click:" + nativeClickCount + ", show:" + nativeShowCount + ", rate:" + rate;
    }

    private void updateRewardStrategy() {
        // Same rule for reward ads with thresholds 20 and 0.05: 25 shows and 1 click give 0.04, so
        // the low reward strategy is chosen. A second click gives 0.08 and restores the normal
        // one.
        float rate = rewardClickCount / (float) rewardShowCount;
        if (rewardShowCount >= rewardShowThreshold && rate < rewardRateThreshold) {
            rewardStrategy = "Reward_Low_Strategy";
        } else {
            rewardStrategy = "Reward_Strategy";
        }
        String info = "[reward ad] click:" + rewardClickCount + ", show:" + rewardShowCount + ", rate:" + rate;
    }

    public void recordNativeClick() {
        nativeClickCount++;
        AppPreferences.createDefault().putLong(PREF_NATIVE_CLICK_COUNT, nativeClickCount);
        updateNativeStrategy();
    }

    public void recordNativeShow() {
        nativeShowCount++;
        AppPreferences.createDefault().putLong(PREF_NATIVE_SHOW_COUNT, nativeShowCount);
        updateNativeStrategy();
    }

    public void recordRewardClick() {
        rewardClickCount++;
        AppPreferences.createDefault().putLong(PREF_REWARD_CLICK_COUNT, rewardClickCount);
        updateRewardStrategy();
    }

    public void recordRewardShow() {
        rewardShowCount++;
        AppPreferences.createDefault().putLong(PREF_REWARD_SHOW_COUNT, rewardShowCount);
        updateRewardStrategy();
    }

    public String getExpressStrategy() {
        return expressStrategy;
    }

    /**
     * Derived from the express choice: any value other than Express_Strategy maps to the low win
     * variant.
     */
    public String getExpressWinStrategy() {
        if (expressStrategy.equals("Express_Strategy")) {
            return "ExpressWin_Strategy";
        }
        return "ExpressWin_Low_Strategy";
    }

    /**
     * Returns a fixed name that does not depend on the click-rate counters.
     */
    public String getInterstitialStrategy() {
        return "Interstitial_Strategy";
    }

    public String getNativeStrategy() {
        return nativeStrategy;
    }

    public String getRewardStrategy() {
        return rewardStrategy;
    }

    public boolean isLowStrategy() {
        if (nativeStrategy.equals("Native_Low_Strategy") || rewardStrategy.equals("Reward_Low_Strategy")) {
            return true;
        }
        return false;
    }
}
