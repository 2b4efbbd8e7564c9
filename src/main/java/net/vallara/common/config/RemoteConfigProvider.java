/*
 * Serves config values to other processes through ContentProvider.call. On the first look-up it
 * builds a merged tree: a deep copy of LocalConfig's bundled map, with each variation of the
 * config topic from AutopilotProvider written over it at its key path. The tree is cached in
 * config and rebuilt when a fetch-finished broadcast names the config topic, after which
 * CONFIG_LOAD_FINISHED is sent. Look-ups read typed values with AdConfigReader and return them
 * under "EXTRA_VALUE_RESULT", or under "EXTRA_EXIST" for METHOD_EXISTS. METHOD_FETCH_REMOTE asks
 * the engine to fetch instead.
 */
package net.vallara.common.config;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONTokener;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.autopilot.config.JsonUtils;
import app.autopilot.config.RefreshConfigRequest;
import app.etl.params.AdConfigReader;
import app.info.ContentProviderUtils;
import app.normetec.config.LocalConfig;
import app.topic.resource.AndroidUtils;
import lib.cloud.config.utils.ConfigFileReader;
import lib.framework.commons.notification.NotificationCenter;
import net.vallara.autopilot.core.AutopilotProvider;

/**
 * Answers the app's config look-ups by key path: the bundled config, with the values of the
 * autopilot config topic over it. The topic's variations are named by key path
 * ("Application/RateLevel"); a value starting with { or [ is JSON.
 */
public class RemoteConfigProvider extends ContentProvider {
    private static final String CONFIG_TOPIC = "topic-app-config";

    /**
     * Volatile so that a tree rebuilt by the receiver on the main thread is seen by the binder
     * threads that answer call. Each rebuild replaces the whole map rather than changing it in
     * place.
     */
    private volatile Map<String, ?> config;

    private final BroadcastReceiver fetchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String[] topics = intent.getStringArrayExtra("EXTRA_UPDATE_TOPICS");
            // For example, topics {"topic-other", "topic-app-config"} give true, and a missing
            // extra gives false.
            boolean updated = topics != null && Arrays.asList(topics).contains(CONFIG_TOPIC);
            if (updated) {
                config = loadConfig();
            }
            // A failed fetch also ends the load: the app goes on with the config it has.
            if (updated || !intent.getBooleanExtra("EXTRA_RESULT", true)) {
                NotificationCenter.sendNotification("hs.commons.config.CONFIG_LOAD_FINISHED");
            }
        }
    };

    public static Uri getProviderUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".net.vallara.common.config.RemoteConfigProvider");
    }

    @Override
    public boolean onCreate() {
        // Registered with AndroidUtils' broadcast permission, so only senders holding it can
        // trigger a rebuild; with a null handler the receiver runs on the main thread.
        getContext().registerReceiver(fetchReceiver, new IntentFilter("net.vallara.autopilot.CONFIG_FETCH_FINISHED"),
                AndroidUtils.getBroadcastPermission(getContext()), null);
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        if ("METHOD_FETCH_REMOTE".equals(method)) {
            // Missing extras mean an unforced fetch; the Bundle returned is empty.
            fetchRemote(extras != null && extras.getBoolean("EXTRA_FETCH_REMOTE_FORCE"));
            return result;
        }
        // Without extras or a key path, the look-up uses an empty path.
        String[] keyPath = extras == null || extras.getStringArray("EXTRA_KEY_PATH") == null
                ? new String[0] : extras.getStringArray("EXTRA_KEY_PATH");
        // The first look-up builds the tree; after that, rebuilds come only from the receiver.
        Map<String, ?> values = getConfig();
        switch (method) {
            case "METHOD_OPT_STRING":
                // The OPT_ methods take the caller's default from "EXTRA_DEFAULT_VALUE"; the GET_
                // methods fall back to "" or false.
                result.putString("EXTRA_VALUE_RESULT", AdConfigReader.getString(values, extras.getString("EXTRA_DEFAULT_VALUE"), keyPath));
                break;
            case "METHOD_GET_STRING":
                result.putString("EXTRA_VALUE_RESULT", AdConfigReader.getString(values, "", keyPath));
                break;
            case "METHOD_OPT_INTEGER":
                result.putInt("EXTRA_VALUE_RESULT", AdConfigReader.getInt(values, extras.getInt("EXTRA_DEFAULT_VALUE"), keyPath));
                break;
            case "METHOD_OPT_FLOAT":
                result.putFloat("EXTRA_VALUE_RESULT", AdConfigReader.getFloat(values, extras.getFloat("EXTRA_DEFAULT_VALUE"), keyPath));
                break;
            case "METHOD_OPT_BOOLEAN":
                result.putBoolean("EXTRA_VALUE_RESULT", AdConfigReader.getBoolean(values, extras.getBoolean("EXTRA_DEFAULT_VALUE"), keyPath));
                break;
            case "METHOD_GET_BOOLEAN":
                result.putBoolean("EXTRA_VALUE_RESULT", AdConfigReader.getBoolean(values, false, keyPath));
                break;
            case "METHOD_GET_LIST":
                // Lists and maps cross the process boundary as Serializable, so the values inside
                // them must be serializable too.
                result.putSerializable("EXTRA_VALUE_RESULT", (Serializable) AdConfigReader.getList(values, keyPath));
                break;
            case "METHOD_GET_MAP":
                result.putSerializable("EXTRA_VALUE_RESULT", (Serializable) AdConfigReader.getMap(values, keyPath));
                break;
            case "METHOD_EXISTS":
                // An empty path is never reported as existing. For ["Application","RateLevel"],
                // the check is whether the map at ["Application"] has the key "RateLevel".
                result.putBoolean("EXTRA_EXIST", keyPath.length > 0 && exists(values, keyPath));
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Asks the autopilot engine for the config topic; reason 1001 may fetch outside a session, and
     * a forced fetch marks the topic as requested.
     */
    private void fetchRemote(boolean force) {
        // The first call starts the engine.
        ContentProviderUtils.callWithRetry(getContext(), AutopilotProvider.getProviderUri(getContext()), "CALL_INITIALIZE", null, null);
        RefreshConfigRequest request = RefreshConfigRequest.create(getContext(), 1001);
        if (force) {
            request.resetRequestFlags();
        }
        request.submitRefreshRequest();
    }

    private Map<String, ?> getConfig() {
        if (config == null) {
            config = loadConfig();
        }
        return config;
    }

    private Map<String, ?> loadConfig() {
        // ensureLoaded runs first so that localConfigMap is filled before it is copied.
        LocalConfig.ensureLoaded();
        // The copy is deep, so variations written by put never change LocalConfig's own maps.
        HashMap<String, Object> values = copy(LocalConfig.localConfigMap);
        // Every topic comes back as one JSON string, keyed by topic name; only the config topic is
        // taken from it.
        Bundle topics = ContentProviderUtils.callWithRetry(getContext(), AutopilotProvider.getProviderUri(getContext()), "CALL_GET_ALL_TOPIC_JSON", null, null);
        JsonObject topic = topics == null ? null
                : JsonUtils.getJsonObjectField(JsonUtils.parseJsonObject(topics.getString("CALL_GET_ALL_TOPIC_JSON")), CONFIG_TOPIC);
        JsonObject variations = JsonUtils.getJsonObjectField(topic, "variations");
        if (variations != null) {
            for (Map.Entry<String, JsonElement> entry : variations.entrySet()) {
                // Each variation key is split on "/": "Application/RateLevel" with value "3"
                // becomes values["Application"]["RateLevel"] = "3", kept as a string.
                put(values, entry.getKey().split("/"), JsonUtils.getStringField(JsonUtils.toJsonObject(entry.getValue()), "value"));
            }
        }
        return values;
    }

    @SuppressWarnings("unchecked")
    private static void put(HashMap<String, Object> values, String[] keyPath, String value) {
        // Walks down the path and creates a map wherever a level is missing or is not a HashMap,
        // so a plain value at an inner level, such as a string under "Application", is replaced by
        // a new map.
        HashMap<String, Object> map = values;
        for (int i = 0; i < keyPath.length - 1; i++) {
            Object child = map.get(keyPath[i]);
            if (!(child instanceof HashMap)) {
                child = new HashMap<String, Object>();
                map.put(keyPath[i], child);
            }
            map = (HashMap<String, Object>) child;
        }
        Object parsed = value;
        // JSON-looking values are parsed into maps and lists: "[1,2]" becomes a list of 1 and 2,
        // while text that fails to parse stays the raw string.
        if (value.startsWith("{") || value.startsWith("[")) {
            try {
                parsed = ConfigFileReader.toValue(new JSONTokener(value).nextValue());
            } catch (JSONException ignored) {
            }
        }
        // The last path element receives the value, overwriting any bundled value there.
        map.put(keyPath[keyPath.length - 1], parsed);
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, Object> copy(Map<String, ?> source) {
        HashMap<String, Object> map = new HashMap<>();
        if (source != null) {
            for (Map.Entry<String, ?> entry : source.entrySet()) {
                Object value = entry.getValue();
                map.put(entry.getKey(), value instanceof Map ? copy((Map<String, ?>) value) : value);
            }
        }
        return map;
    }

    private static boolean exists(Map<String, ?> values, String[] keyPath) {
        // The parent is the path without its last element; containsKey counts a key that holds
        // null as present.
        Map<String, ?> parent = AdConfigReader.getMap(values, Arrays.copyOf(keyPath, keyPath.length - 1));
        return parent != null && parent.containsKey(keyPath[keyPath.length - 1]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only call is served; the cursor methods are stubs that return null or 0.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
