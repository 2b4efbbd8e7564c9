/*
 * Forwards app events to two sinks: EventLogger, which builds its own request, and Umeng, which
 * receives a flat string map. The JSON-based trackEvent overloads build a JSONObject and end in
 * trackEvent(String, JSONObject), which logs to EventLogger, flattens the object to strings,
 * reports it through reportEvent and passes it on to RemoteConfig. reportEvent holds events in the
 * shared pendingEvents queue until Umeng reports itself initialized, then sends the queued events
 * before the current one; flushEvents drains the queue the same way. trackRetentionDay1 keeps a
 * preference flag so its event goes out at most once.
 */
package app.analytics.event;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import app.pet.config.AppUtil;
import ads.config.NetworkUtils;
import app.pet.config.RemoteConfig;
import app.util.AppPreferences;

import com.tormerio.app.framework.HSApplication;
import com.cyvovia.normetec.NormeTecApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class Analytics {

    private static final String TAG = "NormeTecAnalytics";

    // Events reported before the Umeng SDK finished initializing
    public static final Queue<PendingEvent> pendingEvents = new ConcurrentLinkedQueue<PendingEvent>();

    /**
     * Written only by getHandler under the class lock; null until the first call.
     */
    public static Handler handler;


    /**
     * Holds the arguments of a reportEvent call made before Umeng was initialized. The map is kept
     * by reference, so later changes by the caller show up when the event is replayed.
     */
    public static class PendingEvent {
        public String name;
        public boolean flag;
        public Map<String, String> params;

        public PendingEvent(String name, boolean flag, Map<String, String> params) {
            this.name = name;
            this.flag = flag;
            this.params = params;
        }
    }

    // Reports day-1 retention once, when opened between the first UTC midnight after install and the next one
    public static void trackRetentionDay1() {
        final String KEY = "pref_pig_farm_retention_day1";
        if (AppPreferences.createDefault().getBoolean(KEY, false)) {
            return;
        }

        // Only the main process runs the check, so other processes neither set the flag nor send
        // the event.
        if (!AppUtil.isMainProcess()) {
            return;
        }

        long installedTime = AppUtil.getInstalledTime();
        long dayMillis = TimeUnit.DAYS.toMillis(1);
        // Time from install to the next midnight on the UTC day grid. For example, an install at
        // 20:00 UTC gives 24h - 20h = 4h, so the event fires for durations between 4h and 28h,
        // which is the following UTC day.
        long dayStartMillis = dayMillis - (installedTime % dayMillis);
        long duration = System.currentTimeMillis() - installedTime;
        if (duration > dayStartMillis && duration < dayStartMillis + dayMillis) {
            AppPreferences.createDefault().putBoolean2(KEY, true);
            trackEvent("Idiom_Retention_Day1", true);
        }
    }

    /**
     * Builds the debug line. For example, flag true, valid false and one entry a=1 give "(F|U| )
     * name: a=1". HashMap entries print as key=value through their own toString.
     */
    public static String formatEvent(String name, boolean flag, Map<String, String> params, boolean valid) {
        String flagString = (flag ? "F" : " ") + "|U";
        flagString += valid ? "|E" : "| ";

        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
        while(it.hasNext()) {
            sb.append(it.next());
            sb.append(", ");
        }

        // Drops the trailing ", " left by the loop; the length check keeps substring from going
        // negative when the map is empty.
        String paramString = sb.length() > 0 ? ": " + sb.substring(0, sb.length() - 2) : sb.toString();

        return "(" + flagString + ") " + name + paramString;
    }

    public static void reportEvent(String name, boolean flag, Map<String, String> params, boolean valid) {
        if (UMConfigure.getInitStatus()) {
            if (!pendingEvents.isEmpty()) {
                while (true) {
                    PendingEvent event = pendingEvents.poll();
                    if (event == null) {
                        break;
                    }
                    // Each replayed event goes back through reportEvent, which drains whatever is
                    // still queued before sending it. All queued events are sent before the
                    // current one. Replays carry valid false, so their debug line shows a blank E
                    // mark.
                    reportEvent(event.name, event.flag, event.params, false);
                }
            }
            logDebug(name, flag, params, valid);
            // An empty map uses the onEvent overload that takes no parameters.
            if (params.size() == 0) {
                MobclickAgent.onEvent(HSApplication.getAppContext(), name);
            } else {
                MobclickAgent.onEvent(HSApplication.getAppContext(), name, params);
            }
        } else {
            // Nothing is logged while the event is queued; logDebug runs when it is replayed.
            pendingEvents.add(new PendingEvent(name, flag, params));
        }
    }
    /**
     * Printed with Log.e, and only when the app-level log switch is on.
     */
    public static void logDebug(String name, boolean flag, Map<String, String> params, boolean valid) {
        if (NormeTecApplication.isLogEnabled) {
            Log.e(TAG, formatEvent(name, flag, params, valid));
        }
    }

    /**
     * Umeng-only path: EventLogger and RemoteConfig never see these events, and valid false marks
     * them in the debug line.
     */
    public static void trackEvent(String eventId, boolean status) {
        reportEvent(eventId, status, new HashMap<>(), false);
    }

    /**
     * Sends the events queued while Umeng was not initialized; they stay queued until it is.
     */
    public static void flushEvents() {
        // Does nothing until Umeng is initialized. Each polled event goes through reportEvent,
        // which also drains what is still queued.
        if (UMConfigure.getInitStatus()) {
            while (true) {
                PendingEvent event = pendingEvents.poll();
                if (event == null) {
                    break;
                }
                reportEvent(event.name, event.flag, event.params, false);
            }
        }
    }

    /**
     * A background handler, started on first use, for work that should not block the caller.
     */
    public static synchronized Handler getHandler() {
        // synchronized keeps two first callers from each starting a HandlerThread. The thread's
        // looper runs every task posted to the returned handler.
        if (handler == null) {
            HandlerThread thread = new HandlerThread("analytics");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    /**
     * keyValues are key/value pairs, e.g. ("Reason", "x", "Uri", "y").
     */
    public static void trackEvent(String eventId, String... keyValues) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Walks the arguments in pairs, and an odd trailing key is ignored. For example,
            // ("a","1","b") puts only a=1. A repeated key keeps its last value.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                jsonObject.put(keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        trackEvent(eventId, jsonObject);
    }

    /**
     * Null values send the event without parameters to EventLogger only, as trackEvent does for a
     * null object.
     */
    public static void logAppsFlyerEvent(String eventName, Map<String, Object> eventValues) {
        trackEvent(eventName, eventValues == null ? null : new JSONObject(eventValues));
    }

    public static void trackNetworkError(int errorCode, String errorMsg) {
        trackEvent("error_info", "network", NetworkUtils.getNetworkType(), "error_code", errorCode, "error_msg", errorMsg);
    }

    public static void trackEvent(String eventId) {
        // An empty object rather than null, so the event also reaches Umeng and RemoteConfig.
        trackEvent(eventId, new JSONObject());
    }

    public static void trackEvent(String eventId, String key, String value) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        trackEvent(eventId, jsonObject);
    }

    public static void trackEvent(String eventId, String key, int value) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        trackEvent(eventId, jsonObject);
    }

    public static void trackEvent(String eventId, String key, float value) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Boxed as a Float. A NaN or infinite value makes put throw, so the event is sent
            // without that key.
            jsonObject.put(key, new Float(value));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEvent(eventId, jsonObject);
    }

    public static void trackEvent(String eventId, String key1, int value1, String key2, String value2) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(key1, value1);
            jsonObject.put(key2, value2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        trackEvent(eventId, jsonObject);
    }

    public static void trackEvent(String eventId,String key1, int value1, String key2, String value2, String key3, long value3) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(key1, value1);
            jsonObject.put(key2, value2);
            jsonObject.put(key3, value3);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        trackEvent(eventId, jsonObject);
    }

    public static void trackEvent(String eventId, String key1, String value1, String key2, float value2) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(key1, value1);
            jsonObject.put(key2, value2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        trackEvent(eventId, jsonObject);
    }

    public static void trackEvent(String eventId, String key1, String value1, String key2, float value2, String key3, float value3) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(key1, value1);
            jsonObject.put(key2, value2);
            jsonObject.put(key3, value3);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        trackEvent(eventId, jsonObject);
    }

    public static void trackEvent(String eventId, String key1, String value1, String key2, float value2, String key3, float value3, String key4, String value4) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(key1, value1);
            jsonObject.put(key2, value2);
            jsonObject.put(key3, value3);
            jsonObject.put(key4, value4);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        trackEvent(eventId, jsonObject);
    }

    public static void trackEvent(String eventId, String key1, String value1, String key2, int value2, String key3, String value3) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(key1, value1);
            jsonObject.put(key2, value2);
            jsonObject.put(key3, value3);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        trackEvent(eventId, jsonObject);
    }

    public static void trackEvent(String eventId, String key1, String value1, String key2, float value2, String key3, float value3, String key4, float value4, String key5, String value5) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(key1, value1);
            // Floats widen to double in put. A NaN or infinite value throws, which skips that key
            // and every later one, though the event is still sent.
            jsonObject.put(key2, value2);
            jsonObject.put(key3, value3);
            jsonObject.put(key4, value4);
            jsonObject.put(key5, value5);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        trackEvent(eventId, jsonObject);
    }


    /**
     * A null jsonObject goes only to EventLogger, which substitutes an empty object.
     */
    public static void trackEvent(String eventId, JSONObject jsonObject) {
        // Runs first, and sendEvent puts event_id and name into this same object. The map below
        // and RemoteConfig therefore also receive those two keys.
        EventLogger.instance.logEvent(eventId, jsonObject);
        if (jsonObject != null) {
            Map<String, String> map = new HashMap<>();
            try {
                Iterator<String> iterator = jsonObject.keys();
                while(iterator.hasNext()) {
                    String key = iterator.next();
                    // getString yields each value's string form, so numbers and booleans reach
                    // Umeng as text; for example, 3 becomes "3".
                    String value = jsonObject.getString(key);
                    map.put(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // flag true and valid true mark this path in the debug line, unlike trackEvent(String,
            // boolean).
            reportEvent(eventId, true, map, true);
            RemoteConfig.reportEvent(eventId, jsonObject);
            RemoteConfig.reportTopicEvent(eventId, jsonObject);
        }
    }
}
