/*
 * Keeps occasion bookkeeping in one private SharedPreferences file. Per action id it stores a
 * lifetime count, a same-day perform count and the last-perform time; per trigger id it stores the
 * last-trigger time; it also stores the set of action ids in current use. Each key is an id plus a
 * fixed suffix, so one file serves every id. recordPerform writes on TaskExecutor; the other
 * writers call apply on the caller's thread.
 */
package app.autopilot.occasion.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.autopilot.config.TaskExecutor;
import app.pet.config.DayUtil;
import app.etl.params.Logger;

import java.util.HashSet;
import java.util.Set;

public class OccasionStateStore {

    public static void recordPerform(final Context context, @NonNull final String actionId) {
        TaskExecutor.postConcurrent(new Runnable() {
            @Override
            public void run() {
                // Both counts are read from the stored file before these puts land, and the day
                // check uses the old last-perform time. For example, yesterday's daily count of 3
                // reads as 0 and is stored as 1, while a lifetime count of 10 becomes 11.
                getOccasionPrefs(context).edit()
                        .putInt(getLifeTimeCountKey(actionId), getLifeTimePerformCount(context, actionId) + 1)
                        .putInt(getDailyCountKey(actionId), getDailyPerformCount(context, actionId) + 1)
                        .putLong(getLastPerformKey(actionId), System.currentTimeMillis())
                        .apply();

                Logger.debug("Autopilot-OccasionMgt", "actionId '" + actionId + "' performed");
            }
        });
    }

    public static int getLifeTimePerformCount(Context context, String actionId) {
        return getOccasionPrefs(context).getInt(getLifeTimeCountKey(actionId), 0);
    }

    /**
     * A count left over from an earlier day reads as 0 but is not erased. A missing timestamp
     * reads as 0L before the day check.
     */
    public static int getDailyPerformCount(Context context, String actionId) {
        long lastPerformTimestamp = getLastPerformTime(context, actionId);
        // the daily count only counts while the last perform was today
        if (DayUtil.isSameDay(lastPerformTimestamp, System.currentTimeMillis())) {
            return getOccasionPrefs(context).getInt(getDailyCountKey(actionId), 0);
        } else {
            return 0;
        }
    }

    /**
     * Unlike recordPerform, this writes on the calling thread and keeps only the latest trigger
     * time, not a count. getLastTriggerTime gives 0L for a trigger that was never recorded.
     */
    public static void recordTrigger(Context context, String triggerId) {
        SharedPreferences.Editor editor = getOccasionPrefs(context).edit();
        editor.putLong(getLastTriggerKey(triggerId), System.currentTimeMillis());
        editor.apply();

        Logger.debug("Autopilot-OccasionMgt", "triggerId '" + triggerId + "' triggered");
    }

    public static long getLastTriggerTime(Context context, String triggerId) {
        return getOccasionPrefs(context).getLong(getLastTriggerKey(triggerId), 0L);
    }

    public static long getLastPerformTime(Context context, String actionId) {
        return getOccasionPrefs(context).getLong(getLastPerformKey(actionId), 0L);
    }

    @Nullable
    public static Set<String> getCurrentUsingActionIds(Context context) {
        // The set is copied because the instance that SharedPreferences returns must not be
        // modified. A null result means nothing has been stored yet, which is not the same as an
        // empty set.
        Set<String> source = getOccasionPrefs(context).getStringSet(Keys.KEY_CURRENT_USING_ACTION_IDS, null);
        return source == null ? null : new HashSet<>(source);
    }

    /**
     * Ids in oldUsedActionIds survive only if they are already stored; every id in
     * newUsedActionIds is added. With stored {a,b}, old {b,c} and new {d}, the result is {b,d}.
     * Two null arguments store an empty set.
     */
    public static void updateCurrentUsingActionIds(Context context, Set<String> newUsedActionIds, Set<String> oldUsedActionIds) {
        Set<String> currentUsedActionIds = new HashSet<>();

        Set<String> storedIds = getCurrentUsingActionIds(context);
        if (oldUsedActionIds != null) {
            for (String id : oldUsedActionIds) {
                if (storedIds != null && storedIds.contains(id)) {
                    currentUsedActionIds.add(id);
                }
            }
        }
        if (newUsedActionIds != null) {
            currentUsedActionIds.addAll(newUsedActionIds);
        }

        getOccasionPrefs(context).edit().putStringSet(Keys.KEY_CURRENT_USING_ACTION_IDS, currentUsedActionIds).apply();
    }

    public static SharedPreferences getOccasionPrefs(Context context) {
        return context.getSharedPreferences(Keys.PREFS_AUTOPILOT_OCCASION_STATE, Context.MODE_PRIVATE);
    }

    /**
     * For id "abc" this gives "abc_lifeTime_performCount". The four suffixes differ, so one id's
     * keys never collide with each other.
     */
    public static String getLifeTimeCountKey(String actionId) {
        return actionId + Keys.SUFFIX_LIFETIME_PERFORM_COUNT;
    }

    public static String getDailyCountKey(String actionId) {
        return actionId + Keys.SUFFIX_CURRENT_DAY_PERFORM_COUNT;
    }

    public static String getLastTriggerKey(String triggerId) {
        return triggerId + Keys.SUFFIX_LAST_TRIGGER_TIMESTAMP;
    }

    public static String getLastPerformKey(String actionId) {
        return actionId + Keys.SUFFIX_LAST_PERFORM_TIMESTAMP;
    }

    /**
     * The file name and the current-ids key are package-visible. The suffixes are private and are
     * used only by the key builders.
     */
    static class Keys {
        final static String PREFS_AUTOPILOT_OCCASION_STATE = "PREFS_AUTOPILOT_OCCASION_STATE";

        final static String KEY_CURRENT_USING_ACTION_IDS = "prefs_autopilot_occasion_current_using_action_ids";

        private final static String SUFFIX_LIFETIME_PERFORM_COUNT = "_lifeTime_performCount";
        private final static String SUFFIX_CURRENT_DAY_PERFORM_COUNT = "_currentDay_performCount";
        private final static String SUFFIX_LAST_PERFORM_TIMESTAMP = "_lastPerform_timestamp";
        private final static String SUFFIX_LAST_TRIGGER_TIMESTAMP = "_lastTrigger_timestamp";
    }
}
