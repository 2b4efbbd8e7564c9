package app.usage;

import app.analytics.event.Analytics;
import app.pet.config.DayUtil;
import app.util.AppPreferences;

/**
 * Counts the days on which the app was used.
 */
public class UsageStats {

    /**
     * Called on every session start; the first session of a day adds that day to the count and
     * reports the new count.
     */
    public static void reportActiveDays() {
        AppPreferences prefs = AppPreferences.createDefault();
        long now = System.currentTimeMillis();
        long lastActiveTime = prefs.getLong("pref_last_active_time", 0L);
        prefs.putLong2("pref_last_active_time", now);
        if (lastActiveTime > 0 && DayUtil.isSameDay(lastActiveTime, now)) {
            return;
        }
        int activeDays = prefs.getInt("pref_active_days", 0) + 1;
        prefs.putInt2("pref_active_days", activeDays);
        Analytics.trackEvent("app_active_days", "active_days", activeDays);
    }
}
