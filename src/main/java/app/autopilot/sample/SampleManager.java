/*
 * Decides once per install which analytics events are sampled, and keeps that decision both in
 * static fields and in shared preferences. initSampleStatus draws a random value in [0, 1),
 * compares it with the app, topic and default ratios from a config object, and saves the result as
 * a serialized SampleStatus, which getStatus later restores lazily. A stored user flag overrides
 * every per-event decision.
 */
package app.autopilot.sample;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.autopilot.config.JsonUtils;
import app.topic.resource.AutopilotPrefs;
import app.topic.resource.DebugHelper;
import app.etl.params.Logger;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SampleManager {

    /**
     * Read without a lock in getStatus and written under the class lock, so volatile is what lets
     * the double-checked load see a fully built object.
     */
    public static volatile SampleStatus status = null;
    /**
     * Both caches use -1 to mean not yet loaded; the getters fill them from preferences on first
     * read.
     */
    public static volatile double sampleRatio = -1;
    public static volatile double sampleRandom = -1;

    /**
     * Reads preferences only while the field is null; if SampleStatus.parse returns null, the
     * field stays null and the next call reads preferences again.
     */
    public static SampleStatus getStatus(Context context) {
        if (status == null) {
            synchronized (SampleManager.class) {
                if (status == null) {
                    SharedPreferences preferences = AutopilotPrefs.getPrefs(context);
                    String statusString = preferences.getString("prefs_key_events_sample_status", "");
                    status = SampleStatus.parse(statusString);
                }
            }
        }
        return status;
    }

    /**
     * Entries whose value cannot become a double are reported and left out, and a null object
     * yields an empty map. For example, ratio 0.3 against random 0.25 marks the event sampled,
     * while random 0.3 does not, because the comparison is strict.
     */
    @NonNull
    public static Map<String, SampleEvent> buildEventSamples(Context context, double sampleRandom, JsonObject eventsJson) {
        Map<String, SampleEvent> eventsMap = new HashMap<>();
        if (eventsJson != null) {
            Set<Map.Entry<String, JsonElement>> entrySet = eventsJson.entrySet();
            for (Map.Entry<String, JsonElement> event : entrySet) {
                JsonElement eventSampleRatioJson = event.getValue();
                Double eventSampleRatio = JsonUtils.toDouble(eventSampleRatioJson);
                if (eventSampleRatio == null) {
                    DebugHelper.failBug(context, "Autopilot-SampleStatus event_sample_ratio json the value of " + event.getKey() + " cannot be convert to double.");
                    continue;
                }
                // An event is sampled when its ratio is above the user's random value
                SampleEvent sampleEvent = new SampleEvent(event.getKey(), eventSampleRatio > sampleRandom);
                eventsMap.put(event.getKey(), sampleEvent);
            }

        }
        return eventsMap;
    }

    /**
     * Returns early when a user flag or a stored random already exists. The random is rechecked
     * under the lock so that two threads cannot both draw and save one.
     */
    public static void initSampleStatus(Context context, JsonObject userDefaultSampleRatioJson) {
        if (getSampleUserFlag(context) != null || getSampleRandom(context) != null) {
            return;
        }
        synchronized (SampleManager.class) {
            if (getSampleRandom(context) != null) {
                return;
            }
            // One random value drives the default, every app event and every topic event, so a
            // user gets consistent decisions across ratios.
            double sampleRandom = Math.random();
            JsonObject app = JsonUtils.getJsonObjectField(userDefaultSampleRatioJson, "app");
            JsonObject topic = JsonUtils.getJsonObjectField(userDefaultSampleRatioJson, "topic");
            Double defaultTotalSampleRatio = JsonUtils.getDoubleField(userDefaultSampleRatioJson, "default");
            // A missing default is reported and treated as 0, which makes defaultSample false
            // because Math.random never returns a negative value.
            if (defaultTotalSampleRatio == null) {
                DebugHelper.failBug(context, "Autopilot-SampleStatus event_sample_ratio json not contains default value");
                defaultTotalSampleRatio = 0D;
            }
            boolean defaultSample = sampleRandom < defaultTotalSampleRatio;
            Map<String, SampleEvent> appEventsMap = buildEventSamples(context, sampleRandom, app);
            Map<String, TopicEvents> topicEventsMap = new HashMap<>();
            if (topic != null) {
                Set<Map.Entry<String, JsonElement>> topicSet = topic.entrySet();
                for (Map.Entry<String, JsonElement> entry : topicSet) {
                    JsonObject sampleRatioJson = JsonUtils.toJsonObject(entry.getValue());
                    TopicEvents topicEvents = new TopicEvents(entry.getKey(), buildEventSamples(context, sampleRandom, sampleRatioJson));
                    topicEventsMap.put(entry.getKey(), topicEvents);
                }
            }
            // The static fields are set before preferences are written, so this process sees the
            // new status even while apply is still saving.
            status = new SampleStatus(appEventsMap, topicEventsMap, defaultSample);
            SampleManager.sampleRandom = sampleRandom;

            // The saved random is rounded half-up to six decimals (0.1234567 becomes 0.123457),
            // while the in-memory cache keeps full precision until a restart reloads the rounded
            // text.
            String randomValue = new BigDecimal(sampleRandom).setScale(6, BigDecimal.ROUND_HALF_UP).toString();
            Logger.debug("Autopilot-SampleStatus", "sample_random : " + randomValue);
            SharedPreferences preferences = AutopilotPrefs.getPrefs(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("prefs_key_sample_random", randomValue)
                    .putString("prefs_key_events_sample_status", status.toString()).apply();
        }
    }

    /**
     * Keeps only the first ratio. A null argument, or a ratio that is already cached or saved,
     * changes nothing, using the same check, lock and recheck as initSampleStatus.
     */
    public static void setSampleRatio(Context context, Double sampleValue) {
        if (getSampleRatio(context) != null || sampleValue == null) {
            return;
        }
        synchronized (SampleManager.class) {
            if (getSampleRatio(context) != null) {
                return;
            }
            sampleRatio = sampleValue;
            SharedPreferences preferences = AutopilotPrefs.getPrefs(context);
            preferences.edit().putString("prefs_key_sample_ratio", String.valueOf(sampleValue)).apply();
        }
    }

    /**
     * The stored user flag wins over the per-event status; with neither present, the event counts
     * as sampled.
     */
    public static boolean isEventSampled(Context context, String eventName) {
        Boolean userFlag = SampleManager.getSampleUserFlag(context);
        if (userFlag != null) {
            return userFlag;
        }
        SampleStatus sampleStatus = SampleManager.getStatus(context);
        if (sampleStatus != null) {
            return sampleStatus.isEventSampled(eventName);
        }
        return true;// This is default value
    }

    /**
     * Same precedence as isEventSampled; the status itself falls back to its default for an
     * unknown topic or an unlisted event.
     */
    public static boolean isTopicEventSampled(Context context, String topicId, String eventName) {
        Boolean userFlag = SampleManager.getSampleUserFlag(context);
        if (userFlag != null) {
            return userFlag;
        }
        SampleStatus sampleStatus = SampleManager.getStatus(context);
        if (sampleStatus != null) {
            return sampleStatus.isTopicEventSampled(topicId, eventName);
        }
        return true;// This is default value
    }

    /**
     * A malformed stored value is reported and returns null, as does an empty one, and the cache
     * stays -1 so the next call reads preferences again.
     */
    public static Double getSampleRandom(Context context) {
        if (sampleRandom != -1) {
            return sampleRandom;
        }
        SharedPreferences preferences = AutopilotPrefs.getPrefs(context);
        final String randomString = preferences.getString("prefs_key_sample_random", "");
        if (TextUtils.isEmpty(randomString)) {
            return null;
        }
        try {
            sampleRandom = Double.valueOf(randomString);
            return sampleRandom;
        } catch (NumberFormatException e) {
            DebugHelper.failBug(context, "Autopilot-SampleStatus sampleRandom store format error！");
            return null;
        }
    }

    public static Double getSampleRatio(Context context) {
        if (sampleRatio != -1) {
            return sampleRatio;
        }
        SharedPreferences preferences = AutopilotPrefs.getPrefs(context);
        String ratioStr = preferences.getString("prefs_key_sample_ratio", "");
        if (TextUtils.isEmpty(ratioStr)) {
            return null;
        }
        try {
            sampleRatio = Double.valueOf(ratioStr);
            return sampleRatio;
        } catch (NumberFormatException e) {
            DebugHelper.failBug(context, "Autopilot-SampleStatus sampleRatio store format error！");
            return null;
        }
    }

    /**
     * Not cached, so each call sees the current preference. contains separates an absent key,
     * which gives null, from a stored false.
     */
    public static Boolean getSampleUserFlag(Context context) {
        Boolean isUserSampled;
        SharedPreferences preferences = AutopilotPrefs.getPrefs(context);
        if (!preferences.contains("prefs_key_is_sample_user")) {
            isUserSampled = null;
        } else {
            isUserSampled = preferences.getBoolean("prefs_key_is_sample_user", true);
        }
        return isUserSampled;
    }

    /**
     * Returns the explicit flag if there is one, else whether the random is below the ratio:
     * random 0.2 with ratio 0.5 gives true. Returns null when either value is missing.
     */
    public static Boolean isSampleUser(Context context) {
        Boolean isUserSampled = SampleManager.getSampleUserFlag(context);
        if (isUserSampled != null) {
            return isUserSampled;
        }
        Double sampleRandom = SampleManager.getSampleRandom(context);
        Double sampleRatio = SampleManager.getSampleRatio(context);
        if (sampleRatio != null && sampleRandom != null) {
            return sampleRandom < sampleRatio;
        }
        return null;
    }

}
