/*
 * Keeps persistent client state in a single private SharedPreferences file, with one static getter
 * or setter per value. The accessors reach that file through getPrefs, read with a default for
 * keys never written, and write through apply. A new value is therefore visible to later reads at
 * once while the disk write finishes in the background. Day markers are stored as the millisecond
 * time of local midnight, and the "today" checks compare them with the current local midnight. A
 * static serverTimeOffset caches the difference between the local and server clocks.
 */
package app.topic.resource;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import app.autopilot.config.JsonUtils;
import net.vallara.autopilot.AutopilotPublisherData;

public class AutopilotPrefs {

    public static long getTotalAppActivationDayUpdateTime(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getLong("prefs_key_total_app_activation_day_update_time", 0L);
    }

    public static int getTotalSessionCount(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt("session.total_session_count", 0);
    }

    public static float getTotalUsageSeconds(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getFloat("session.total_usage_seconds", 0.0f);
    }

    public static int getHasConnectedToServerCount(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt("prefs_key_has_connected_to_server_count", 0);
    }

    /**
     * True only between the local midnight that markActiveToday stored and the next midnight; the
     * unwritten default 0 can't equal today's midnight.
     */
    public static boolean hasLoggedActiveToday(Context context) {
        SharedPreferences prefs = getPrefs(context);
        long activeDay = prefs.getLong("prefs_key_has_log_active_today", 0L);

        Date now = new Date();
        // new Date(year, month, day) drops the time of day and gives local midnight, so the value
        // depends on the device time zone.
        long today = new Date(now.getYear(), now.getMonth(), now.getDate()).getTime();
        return today == activeDay;
    }

    public static boolean hasFrameworkGet(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean("prefs_key_has_framework_get", false);
    }

    public static boolean hasRecordedInstallDay(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean("prefs_key_has_record_install_day", false);
    }

    /**
     * Compares with the midnight stored by markRequestToday, in the same way as
     * hasLoggedActiveToday.
     */
    public static boolean hasRequestedToday(Context context) {
        SharedPreferences prefs = getPrefs(context);
        long day = prefs.getLong("prefs_key_last_request_timestamp", 0L);

        Date now = new Date();
        long today = new Date(now.getYear(), now.getMonth(), now.getDate()).getTime();
        return today == day;
    }

    public static boolean isRtotShown(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean("prefs_key_rtot_shown", false);
    }

    /**
     * A new initial user with no recorded install day counts as not installed today; in every
     * other case the stored midnight from recordInstallDay must equal today's.
     */
    public static boolean isInstalledToday(Context context) {
        SharedPreferences prefs = getPrefs(context);
        long installDay = prefs.getLong("prefs_key_install_day", 0L);
        if (isNewInitialUser(context) && 0L == installDay) {
            return false;
        }

        Date now = new Date();
        long today = new Date(now.getYear(), now.getMonth(), now.getDate()).getTime();
        return installDay == today;
    }

    public static boolean isNewInitialUser(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean("prefs_key_is_new_initial_user", false);
    }

    /**
     * Returns null when the key was never written, so callers can tell unset apart from an
     * explicit false.
     */
    public static Boolean getSupportTotalAppActivationDay(Context context) {
        SharedPreferences prefs = getPrefs(context);
        if (!prefs.contains("prefs_key_is_support_total_app_activation_day")) {
            return null;
        }
        return prefs.getBoolean("prefs_key_is_support_total_app_activation_day", false);
    }

    /**
     * Null here also means the key was never written.
     */
    public static Boolean getUpgradeFromAppVersionWithoutAutopilot(Context context) {
        SharedPreferences prefs = getPrefs(context);
        if (!prefs.contains("prefs_key_is_upgrade_from_app_version_without_autopilot")) {
            return null;
        }
        return prefs.getBoolean("prefs_key_is_upgrade_from_app_version_without_autopilot", false);
    }

    /**
     * All accessors share this one file; MODE_PRIVATE limits access to this app.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("PREFS_AUTO_PILOT", Context.MODE_PRIVATE);
    }

    public static void setConnectivityChangedTriggerTime(Context context) {
        getPrefs(context).edit()
                .putLong("prefs_key_connectivity_changed_trigger_time", System.currentTimeMillis())
                .apply();
    }

    public static void setCustomAudienceChangedTriggerTime(Context context) {
        getPrefs(context).edit()
                .putLong("prefs_key_custom_audience_changed_trigger_time", System.currentTimeMillis())
                .apply();
    }

    /**
     * Adds one to the stored count, starting from 0 when none is stored.
     */
    public static void incrementHasConnectedToServerCount(Context context) {
        SharedPreferences prefs = getPrefs(context);
        int count = prefs.getInt("prefs_key_has_connected_to_server_count", 0);
        prefs.edit().putInt("prefs_key_has_connected_to_server_count", count + 1).apply();
    }

    public static void markNewInitialUser(Context context) {
        getPrefs(context).edit()
                .putBoolean("prefs_key_is_new_initial_user", true)
                .apply();
    }

    /**
     * Stores today's local midnight, the value hasLoggedActiveToday compares against.
     */
    public static void markActiveToday(Context context) {
        Date now = new Date();
        long today = new Date(now.getYear(), now.getMonth(), now.getDate()).getTime();
        getPrefs(context).edit()
                .putLong("prefs_key_has_log_active_today", today)
                .apply();
    }

    public static void markFrameworkGet(Context context) {
        getPrefs(context).edit()
                .putBoolean("prefs_key_has_framework_get", true)
                .apply();
    }

    public static void markInstallDayRecorded(Context context) {
        getPrefs(context).edit()
                .putBoolean("prefs_key_has_record_install_day", true)
                .apply();
    }

    /**
     * Stores local midnight, not the exact request time; hasRequestedToday and
     * getLastRequestTimestamp both see this value.
     */
    public static void markRequestToday(Context context) {
        Date now = new Date();
        long today = new Date(now.getYear(), now.getMonth(), now.getDate()).getTime();
        getPrefs(context).edit()
                .putLong("prefs_key_last_request_timestamp", today)
                .apply();
    }

    /**
     * Writes only on the first call: once markInstallDayRecorded has run, hasRecordedInstallDay is
     * true and later calls return at once. The exact time and its midnight come from the same
     * instant, so both name the same day.
     */
    public static void recordInstallDay(Context context) {
        if (hasRecordedInstallDay(context)) {
            return;
        }

        long now = System.currentTimeMillis();

        getPrefs(context).edit()
                .putLong("prefs_key_install_day_time", now)
                .apply();

        Date nowDate = new Date(now);
        long today = new Date(nowDate.getYear(), nowDate.getMonth(), nowDate.getDate()).getTime();
        getPrefs(context).edit()
                .putLong("prefs_key_install_day", today)
                .apply();
        // Set last, after both times are written, so the guard above closes only once the install
        // times are stored.
        markInstallDayRecorded(context);
    }

    /**
     * Returns the stored segment. When none is stored (-1), it returns a value from 0 to 99 drawn
     * anew on each call, since this method writes nothing.
     */
    public static int getApSegment(Context context) {
        SharedPreferences prefs = getPrefs(context);
        int apSegment = prefs.getInt("prefs_key_ap_segment", -1);
        if (-1 == apSegment) {
            return (int) (Math.random() * 100);
        }
        return apSegment;
    }

    /**
     * Uses the same key pair as setUserRequestRefreshConfig, which raises this version by one on
     * each call.
     */
    public static int getRefreshConfigVersion(Context context, boolean hasObjectsConfig) {
        String configVersionKey = hasObjectsConfig ? "prefs_key_has_user_request_refresh_objects_config_version"
                : "prefs_key_has_user_request_refresh_config_version";
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt(configVersionKey, 0);
    }

    /**
     * Returns the caller's default when no clean date was ever stored.
     */
    public static long getResourceLastCleanDate(Context context, long defaultDeadline) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getLong("prefs_key_resource_last_clean_date", defaultDeadline);
    }

    public static void setTotalUsageSeconds(Context context, float totalUsageSeconds) {
        SharedPreferences prefs = getPrefs(context);
        prefs.edit().putFloat("session.total_usage_seconds", totalUsageSeconds).apply();
    }

    public static void setAutoPilotConfigVersion(Context context, int version) {
        getPrefs(context).edit()
                .putInt("prefs_key_auto_pilot_config_version", version)
                .apply();
    }

    /**
     * A null object is stored as an empty string, and getCachedFakeMainAppClose parses the stored
     * text.
     */
    public static void setFakeMainAppClose(Context context, JsonObject value) {
        getPrefs(context).edit()
                .putString("prefs_key_cache_fake_main_app_close", value == null ? "" : value.toString())
                .apply();
    }

    public static void setSdkVersionOfFirstLaunch(Context context, String sdkVersion) {
        getPrefs(context).edit()
                .putString("prefs_key_sdk_version_of_first_launch", sdkVersion)
                .apply();
    }

    public static void setFetchedConfigTopicIds(Context context, Set<String> fetchedTopicIds) {
        getPrefs(context).edit()
                .putStringSet("prefs_key_has_fetched_config_topic_ids", fetchedTopicIds)
                .apply();
    }

    /**
     * Writes the flag and the matching version in one edit. The version rises by one on every
     * call, whether the flag is true or false: version 3 plus a call with false stores flag false
     * and version 4.
     */
    public static void setUserRequestRefreshConfig(Context context, boolean requestRefreshConfig, boolean hasObjectsConfig) {
        String configKey = hasObjectsConfig ? "prefs_key_has_user_request_refresh_objects_config"
                : "prefs_key_has_user_request_refresh_config";
        String configVersionKey = hasObjectsConfig ? "prefs_key_has_user_request_refresh_objects_config_version"
                : "prefs_key_has_user_request_refresh_config_version";
        getPrefs(context).edit()
                .putBoolean(configKey, requestRefreshConfig)
                .putInt(configVersionKey, getRefreshConfigVersion(context, hasObjectsConfig) + 1).apply();
    }

    /**
     * Never returns null: nothing stored, empty text or text that doesn't parse to a JSON object
     * all give an empty object.
     */
    public static JsonObject getAudienceProperty(Context context) {
        SharedPreferences prefs = getPrefs(context);
        String strAudienceProperty = prefs.getString("config.audience_property", "");
        JsonObject audienceProperty = TextUtils.isEmpty(strAudienceProperty) ? null
                : JsonUtils.parseJsonObject(strAudienceProperty);
        if (null == audienceProperty || !audienceProperty.isJsonObject()) {
            return new JsonObject();
        }
        return audienceProperty;
    }

    public static void setSequenceIdInCurrentDay(Context context, int sequenceIdInCurrentDay) {
        getPrefs(context).edit()
                .putInt("session.sequence_id_in_current_day", sequenceIdInCurrentDay)
                .apply();
    }

    /**
     * Only the first positive start time is kept, because the write happens only while the stored
     * value is 0 or negative.
     */
    public static void setFirstSessionStartTimeIfUnset(Context context, long firstSessionStartTime) {
        long oldTime = getPrefs(context).getLong("session.first_session_start_time", 0L);
        if (oldTime <= 0) {
            getPrefs(context).edit().putLong("session.first_session_start_time", firstSessionStartTime).apply();
        }
    }

    /**
     * caseToRule must not be null; getLocalLifeTimeTopicCaseToRule parses this text back.
     */
    public static void setLocalLifeTimeTopicCaseToRule(Context context, JsonObject caseToRule) {
        String text = caseToRule.toString();
        getPrefs(context).edit().putString("prefs_key_local_life_time_topic_case_to_rule", text).apply();
    }

    public static void setSdkVersionOfLastLaunch(Context context, String sdkVersion) {
        getPrefs(context).edit()
                .putString("prefs_key_sdk_version_of_last_launch", sdkVersion)
                .apply();
    }

    public static boolean getUserRequestRefreshConfig(Context context, boolean hasObjectsConfig) {
        String configKey = hasObjectsConfig ? "prefs_key_has_user_request_refresh_objects_config"
                : "prefs_key_has_user_request_refresh_config";
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean(configKey, false);
    }

    public static int getAudiencePropertyVersion(Context context) {
        return getPrefs(context).getInt("config.audience_property_version", 0);
    }

    public static void setResourcePreloadTopicPending(Context context, boolean pending) {
        getPrefs(context).edit().putBoolean("prefs_key_resource_preload_topic_pending", pending).apply();
    }

    public static void setCountryCode(Context context, String country) {
        getPrefs(context).edit().putString("region.countrycode", country).apply();
    }

    public static void setRtotShown(Context context, boolean rtotShown) {
        getPrefs(context).edit().putBoolean("prefs_key_rtot_shown", rtotShown).apply();
    }

    public static void setTotalSessionCount(Context context, int totalSessionCount) {
        SharedPreferences prefs = getPrefs(context);
        prefs.edit().putInt("session.total_session_count", totalSessionCount).apply();
    }

    public static void setLastSessionEndTime(Context context, long endTime) {
        getPrefs(context).edit().putLong("session.last_session_end_time", endTime).apply();
    }

    public static long getConnectivityChangedTriggerTime(Context context) {
        return getPrefs(context).getLong("prefs_key_connectivity_changed_trigger_time", 0L);
    }

    public static void setLastSessionStartDayTime(Context context, long dayTime) {
        getPrefs(context).edit().putLong("session.last_session_start_day_time", dayTime).apply();
    }

    public static void setIpLocale(Context context, String ipLocale) {
        getPrefs(context).edit().putString("region.iplocale", ipLocale).apply();
    }

    public static String getCountryCode(Context context) {
        return getPrefs(context).getString("region.countrycode", "");
    }

    /**
     * In-memory cache of local time minus server time. While it is 0, getServerTime and
     * getServerTimeOffset reload the stored value.
     */
    public static long serverTimeOffset = 0;

    /**
     * Ignores non-positive server times. Example: local clock 10000 and serverTime 9000 store an
     * offset of 1000, so getServerTime later returns local time minus 1000.
     */
    public static void setServerTimeOffset(Context context, long serverTime) {
        if (serverTime <= 0) {
            return;
        }
        serverTimeOffset = System.currentTimeMillis() - serverTime;

        getPrefs(context).edit().putLong("prefs_key_server_time_offset", serverTimeOffset).apply();
    }

    public static long getCustomAudienceChangedTriggerTime(Context context) {
        return getPrefs(context).getLong("prefs_key_custom_audience_changed_trigger_time", 0L);
    }

    public static void setResourceLastCleanDate(Context context, long deadline) {
        getPrefs(context).edit()
                .putLong("prefs_key_resource_last_clean_date", deadline)
                .apply();
    }

    public static String getCustomerUserId(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString("Prefs_key.Customer.UserId", "");
    }

    /**
     * Reads back what setFakeMainAppClose stored, with empty text as the default when nothing is
     * stored; the parsed result may be null.
     */
    @Nullable
    public static JsonObject getCachedFakeMainAppClose(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return JsonUtils.parseJsonObject(prefs.getString("prefs_key_cache_fake_main_app_close", ""));
    }

    public static long getInstallDayTime(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getLong("prefs_key_install_day_time", 0L);
    }

    public static long getFirstSessionStartTime(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getLong("session.first_session_start_time", 0L);
    }

    @NonNull
    public static String getGoogleAdId(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString("prefs_key_google_ad_id", "");
    }

    /**
     * Never null, because the default is a new empty set. A set returned by SharedPreferences must
     * not be changed in place; edit a copy and store it with setFetchedConfigTopicIds.
     */
    @NonNull
    public static Set<String> getFetchedConfigTopicIds(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getStringSet("prefs_key_has_fetched_config_topic_ids", new HashSet<String>());
    }

    public static String getIpLocale(Context context) {
        SharedPreferences settings = getPrefs(context);
        return settings.getString("region.iplocale", "");
    }

    /**
     * Uses the exact install time from recordInstallDay; 90000 ms after install gives 90.0. While
     * that time is unset (0), the result is the seconds since the Unix epoch.
     */
    public static double getSecondsSinceInstall(Context context) {
        SharedPreferences settings = getPrefs(context);
        long installDayTime = settings.getLong("prefs_key_install_day_time", 0L);
        return (System.currentTimeMillis() - installDayTime) / 1000.;
    }

    public static String getOrCreateInstallationUuid(Context context) {
        SharedPreferences prefs = getPrefs(context);
        String installationUuid = prefs.getString("app.installation.uuid", "");
        if (TextUtils.isEmpty(installationUuid)) {
            installationUuid = UUID.randomUUID().toString();
        }
        return installationUuid;
    }

    public static int getAutoPilotConfigVersion(Context context) {
        SharedPreferences sharedPreferences = getPrefs(context);
        return sharedPreferences.getInt("prefs_key_auto_pilot_config_version", 0);
    }

    /**
     * The key holds the local midnight written by markRequestToday, not an exact time; -1 means it
     * was never written.
     */
    public static long getLastRequestTimestamp(Context context) {
        return getPrefs(context).getLong("prefs_key_last_request_timestamp", -1L);
    }

    public static long getLastSessionEndTime(Context context) {
        return getPrefs(context).getLong("session.last_session_end_time", 0L);
    }

    public static long getLastSessionStartDayTime(Context context) {
        return getPrefs(context).getLong("session.last_session_start_day_time", 0L);
    }

    /**
     * Returns an empty object when nothing is stored or the text doesn't parse to an object.
     */
    public static JsonObject getLocalLifeTimeTopicCaseToRule(Context context) {
        SharedPreferences sp = getPrefs(context);
        String text = sp.getString("prefs_key_local_life_time_topic_case_to_rule", null);
        JsonObject result = null;
        if (null != text) {
            result = JsonUtils.parseJsonObject(text);
        }
        if (null != result) {
            return result;
        }
        return new JsonObject();
    }

    /**
     * Returns the current sequence id and stores the next one: the first call returns 0, the
     * second 1.
     */
    public static int nextLocalLifeTimeTopicCaseSequenceId(Context context) {
        SharedPreferences sp = getPrefs(context);
        int sequenceId = sp.getInt("prefs_key_local_life_time_topic_case_sequence_id", 0);
        getPrefs(context).edit().putInt("prefs_key_local_life_time_topic_case_sequence_id", sequenceId + 1).apply();
        return sequenceId;
    }

    /**
     * Returns null unless the channel flag is stored as true; any field that was never stored
     * reaches the builder as null.
     */
    @Nullable
    public static AutopilotPublisherData getPublisherData(Context context) {
        if (getPrefs(context).getBoolean("prefs_key_has_store_app_channel", false)) {
            AutopilotPublisherData.Builder builder = new AutopilotPublisherData.Builder();
            builder.setStore(getPrefs(context).getString("prefs_key_app_channel_store", null));
            builder.setMedia(getPrefs(context).getString("prefs_key_app_channel_media", null));
            builder.setChannel(getPrefs(context).getString("prefs_key_app_channel_channel", null));
            builder.setAgency(getPrefs(context).getString("prefs_key_app_channel_agency", null));
            builder.setCustom(getPrefs(context).getString("prefs_key_app_channel_custom", null));
            return builder.build();
        } else {
            return null;
        }
    }

    /**
     * Loads the stored offset lazily while the cache is 0, then turns local time into server time
     * by subtracting the offset.
     */
    public static long getServerTime(Context context) {
        if (0 == serverTimeOffset) {
            serverTimeOffset = getPrefs(context).getLong("prefs_key_server_time_offset", 0);
        }

        return System.currentTimeMillis() - serverTimeOffset;
    }

    /**
     * Uses the same lazy load as getServerTime.
     */
    public static long getServerTimeOffset(Context context) {
        if (0 == serverTimeOffset) {
            serverTimeOffset = getPrefs(context).getLong("prefs_key_server_time_offset", 0);
        }
        return serverTimeOffset;
    }

    public static int getSequenceIdInCurrentDay(Context context) {
        SharedPreferences settings = getPrefs(context);
        return settings.getInt("session.sequence_id_in_current_day", 0);
    }

    /**
     * -1 means the count was never stored.
     */
    public static int getTotalAppActivationDay(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt("prefs_key_total_app_activation_day", -1);
    }
}
