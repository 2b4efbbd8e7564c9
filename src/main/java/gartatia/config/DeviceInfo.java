package gartatia.config;

import android.content.Context;
import android.content.SharedPreferences;

import app.etl.params.ConfigParser;
import app.etl.params.FileIoUtils;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Per-placement config state on the device: values kept under a placement id, the placement's
 * cached config file, and the splash placements of a fetched config.
 */
public class DeviceInfo {

    /**
     * Each placement has its own prefs file, "gartatia_" plus the id, so one key under two
     * placements never collides.
     */
    private static SharedPreferences prefs(Context context, String placementId) {
        return context.getSharedPreferences("gartatia_" + placementId, Context.MODE_PRIVATE);
    }

    public static int readInt(Context context, String placementId, String key, int defValue) {
        return prefs(context, placementId).getInt(key, defValue);
    }

    public static long readLong(Context context, String placementId, String key, long defValue) {
        return prefs(context, placementId).getLong(key, defValue);
    }

    public static String readString(Context context, String placementId, String key, String defValue) {
        return prefs(context, placementId).getString(key, defValue);
    }

    /**
     * Writes use apply(): a read right after sees the new value, while the disk write happens
     * later.
     */
    public static void writeInt(Context context, String placementId, String key, int value) {
        prefs(context, placementId).edit().putInt(key, value).apply();
    }

    public static void writeLong(Context context, String placementId, String key, long value) {
        prefs(context, placementId).edit().putLong(key, value).apply();
    }

    public static void writeString(Context context, String placementId, String key, String value) {
        prefs(context, placementId).edit().putString(key, value).apply();
    }

    public static void removeKey(Context context, String placementId, String key) {
        prefs(context, placementId).edit().remove(key).apply();
    }

    /**
     * The placement's cached config (the encoded file RemoteConfig writes under the placement id),
     * or null when there is none. Without a cache the validators are dropped too, so the next fetch
     * asks for the whole config instead of a 304.
     */
    public static Map<String, ?> readMap(Context context, String placementId, int appId, String sdkVersion, AdPool adPool) {
        byte[] bytes = FileIoUtils.readFileFromFilesDir(context, placementId, true);
        // Only the fields are cleared here; the caller has to save adPool for the cleared
        // validators to be kept.
        if (bytes == null) {
            adPool.lastModified = null;
            adPool.etag = null;
            return null;
        }
        // The file is decoded as UTF-8 before parsing.
        return ConfigParser.parse(new String(bytes, StandardCharsets.UTF_8));
    }

    /**
     * The entries of a fetched config that are splash placements (their name holds "splash", as the
     * splash vendor's placement names do).
     */
    public static Map<String, Object> extractSplashPlacements(Context context, Map<String, Object> conf) {
        // A new map is returned and conf is left as it was; the values are the same objects, not
        // copies.
        Map<String, Object> splash = new HashMap<>();
        for (Map.Entry<String, Object> entry : conf.entrySet()) {
            // Locale.US keeps lower-casing the same on every device locale. The match is
            // case-insensitive and anywhere in the key, so "SplashTop" and "home_splash" both
            // count.
            if (entry.getKey().toLowerCase(Locale.US).contains("splash")) {
                splash.put(entry.getKey(), entry.getValue());
            }
        }
        return splash;
    }
}
