/*
 * Keeps five persistent counters for native and reward ads (chances, displays and reward finishes)
 * in the default app preferences, so they survive restarts. Each getter reads its key and returns
 * 0 when the key is absent. Each increment reads the stored value and writes it back plus one.
 * Nothing is cached in memory, so every call goes to the preferences store.
 */
package ad.strategy;

import app.util.AppPreferences;

public class AdCounter {
    private static String KEY_NATIVE_AD_CHANCE_COUNT = "ckey_native_chance_count";
    private static String KEY_NATIVE_AD_DISPLAY_COUNT = "ckey_native_display_count";
    private static String KEY_REWARD_AD_CHANCE_COUNT = "ckey_reward_chance_count";
    private static String KEY_REWARD_AD_DISPLAY_COUNT = "ckey_reward_display_count";
    private static String KEY_REWARD_AD_FINISH_COUNT = "ckey_reward_finish_count";

    private static AdCounter instance;

    /**
     * Lazily creates one shared instance with double-checked locking. The instance itself holds no
     * state, since every count lives in preferences.
     */
    public static AdCounter getInstance() {
        if (instance == null) {
            synchronized (AdCounter.class) {
                if (instance == null) {
                    instance = new AdCounter();
                }
            }
        }
        return instance;
    }

    public int getNativeChanceCount() {
        return AppPreferences.createDefault().getInt(KEY_NATIVE_AD_CHANCE_COUNT, 0);
    }

    public int getNativeDisplayCount() {
        return AppPreferences.createDefault().getInt(KEY_NATIVE_AD_DISPLAY_COUNT, 0);
    }

    public int getRewardChanceCount() {
        return AppPreferences.createDefault().getInt(KEY_REWARD_AD_CHANCE_COUNT, 0);
    }

    public int getRewardDisplayCount() {
        return AppPreferences.createDefault().getInt(KEY_REWARD_AD_DISPLAY_COUNT, 0);
    }
    
    public int getRewardFinishCount() {
        return AppPreferences.createDefault().getInt(KEY_REWARD_AD_FINISH_COUNT, 0);
    }

    /**
     * Reads and then writes in two separate preference calls with no lock, so racing callers
     * should increment from one thread. For example, a stored 5 becomes 6. The other increment
     * methods follow the same pattern.
     */
    public void incrementNativeChanceCount() {
        int count = AppPreferences.createDefault().getInt(KEY_NATIVE_AD_CHANCE_COUNT, 0);
        AppPreferences.createDefault().putInt(KEY_NATIVE_AD_CHANCE_COUNT, count + 1);
    }

    public void incrementNativeDisplayCount() {
        int count = AppPreferences.createDefault().getInt(KEY_NATIVE_AD_DISPLAY_COUNT, 0);
        AppPreferences.createDefault().putInt(KEY_NATIVE_AD_DISPLAY_COUNT, count + 1);
    }

    public void incrementRewardChanceCount() {
        int count = AppPreferences.createDefault().getInt(KEY_REWARD_AD_CHANCE_COUNT, 0);
        AppPreferences.createDefault().putInt(KEY_REWARD_AD_CHANCE_COUNT, count + 1);
    }

    public void incrementRewardDisplayCount() {
        int count = AppPreferences.createDefault().getInt(KEY_REWARD_AD_DISPLAY_COUNT, 0);
        AppPreferences.createDefault().putInt(KEY_REWARD_AD_DISPLAY_COUNT, count + 1);
    }

    /**
     * At Integer.MAX_VALUE the plus-one wraps to Integer.MIN_VALUE under Java int arithmetic
     * before it is stored.
     */
    public void incrementRewardFinishCount() {
        int count = AppPreferences.createDefault().getInt(KEY_REWARD_AD_FINISH_COUNT, 0);
        AppPreferences.createDefault().putInt(KEY_REWARD_AD_FINISH_COUNT, count + 1);
    }

}
