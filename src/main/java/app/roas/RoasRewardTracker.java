/*
 * Counts level completions and calls to recordEcpm since the app's first open time. Once a count
 * reaches its remote-config target inside its time window, it reports a custom event through
 * ApiManager. Counts and a per-event recorded flag are kept in AppPreferences. The flag is written
 * only when a report succeeds, so until then further qualifying calls report again. Targets,
 * windows, the eCPM threshold and the reported value are read from RemoteConfigAccess on every
 * call.
 */
package app.roas;

import android.text.TextUtils;

import app.game.api.ApiManager;
import app.net.callable.Callback;
import app.util.AppPreferences;
import app.remoteconfig.RemoteConfigAccess;

import com.cyvovia.normetec.NormeTecApplication;

public class RoasRewardTracker {
    private static final String EVENT_AD_REWARD_CLICK5 = "idiom_callback_reward5";
    private static final String EVENT_ECPM50 = "idiom_callback_ecpm50";
    private static final String EVENT_LEVEL_GOAL = "idiom_callback_level50";

    public static void recordLevel() {
        // seconds since the start time
        long runHours = (System.currentTimeMillis() - getStartTime()) / 1000;
        int maxHoursLimit = getWindowSeconds(EVENT_LEVEL_GOAL);
        // Once the window has passed, levels are no longer counted; a remote value of 15 gives 15
        // × 3600 = 54000 seconds.
        if (runHours >= maxHoursLimit) {
            return;
        }
        // After a successful report, the count stops growing for this event.
        boolean reported = AppPreferences.createDefault().getBoolean(buildRecordedKey(EVENT_LEVEL_GOAL), false);
        if (reported) {
            return;
        }
        int levelCount = AppPreferences.createDefault().getInt("pref_roas_game_level_count", 0);
        int newCount = levelCount + 1;
        AppPreferences.createDefault().putInt2("pref_roas_game_level_count", newCount);
        int maxCount = getMaxCount(EVENT_LEVEL_GOAL);
        // Uses >= so that a count that passed the target while an earlier report failed still
        // triggers a new report.
        if (newCount >= maxCount) {
            reportEvent(EVENT_LEVEL_GOAL);
        }
    }

    public static void recordEcpm(float ecpm) {
        // seconds since the start time
        long runHours = (System.currentTimeMillis() - getStartTime()) / 1000;
        int maxHoursLimit = getWindowSeconds(EVENT_AD_REWARD_CLICK5);
        if (runHours < maxHoursLimit) {
            boolean rewardReported = AppPreferences.createDefault().getBoolean(buildRecordedKey(EVENT_AD_REWARD_CLICK5), false);
            if (!rewardReported) {
                int rewardCount = AppPreferences.createDefault().getInt("pref_roas_game_reward_count", 0);
                int newCount = rewardCount + 1;
                int maxCount = getMaxCount(EVENT_AD_REWARD_CLICK5);
                // The report is sent before the new count is saved, and the count is saved either
                // way.
                if (newCount >= maxCount) {
                    reportEvent(EVENT_AD_REWARD_CLICK5);
                }
                AppPreferences.createDefault().putInt2("pref_roas_game_reward_count", newCount);
            }
        }

        int ecpmWindowSeconds = getWindowSeconds(EVENT_ECPM50);
        if (runHours < ecpmWindowSeconds) {
            boolean ecpmReported = AppPreferences.createDefault().getBoolean(buildRecordedKey(EVENT_ECPM50), false);
            if (ecpmReported) {
                return;
            }
            float ecpmThreshold = RemoteConfigAccess.optFloat(50.0F, new String[0]);
            int ecpmCount = AppPreferences.createDefault().getInt("pref_roas_game_ecpm_count", 0);
            // an eCPM below the threshold resets the count
            int newEcpmCount = 0;
            int maxCount = getMaxCount(EVENT_ECPM50);
            float lastEcpm = AppPreferences.createDefault().getFloat("pref_roas_game_ecpm_last", 0f);
            // Counts consecutive calls at or above the threshold. With a stored count of 3 and a
            // threshold of 50, an eCPM of 60 stores 4, while 40 stores 0.
            if (ecpm >= ecpmThreshold) {
                newEcpmCount = ecpmCount + 1;
            }
            AppPreferences.createDefault().putInt2("pref_roas_game_ecpm_count", newEcpmCount);
            AppPreferences.createDefault().putFloat2("pref_roas_game_ecpm_last", ecpm);
            // Reports on every further qualifying call at or above maxCount until a report
            // succeeds and sets the recorded flag.
            if (newEcpmCount >= maxCount) {
                reportEvent(EVENT_ECPM50);
            }
        }
    }

    public static int getMaxCount(String eventName) {
        return RemoteConfigAccess.optInt(15, new String[0]);
    }

    public static int getWindowSeconds(String eventName) {
        // Converts the configured hours into seconds, the unit the callers compare against.
        return RemoteConfigAccess.optInt(15, new String[0]) * 60 * 60;
    }

    public static void reportEvent(String eventName) {
        int value = getEventValue(eventName);
        ApiManager.getInstance().reportCustomEvent(eventName, value, new Callback<Void>() {
            @Override
            public void onSuccess(Void v) {
                // Setting the flag only on success leaves a failed report to be retried by the
                // next qualifying call. onFailure stores nothing.
                AppPreferences.createDefault().putBoolean2(getRecordedKey(eventName), true);
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }

    public static int getEventValue(String eventName) {
        // An absent value is reported as 0 instead of failing the parse
        String value = RemoteConfigAccess.optString("", new String[0]);
        // A non-numeric value makes Integer.parseInt throw NumberFormatException.
        return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
    }

    public static long getStartTime() {
        // Milliseconds, matching the System.currentTimeMillis subtraction in the callers.
        return NormeTecApplication.firstOpenTime;
    }

    /**
     * Returns the same key as buildRecordedKey and is used by the report callback.
     */
    public static String getRecordedKey(String event) {
        return buildRecordedKey(event);
    }

    public static String buildRecordedKey(String eventName) {
        // For example, idiom_callback_level50 gives pref_roas_idiom_callback_level50_recorded.
        String str = "pref_roas_" + eventName;
        return str + "_recorded";
    }
}
