/*
 * Reads the bundled config_local.la asset once, keeps its Data section in a static map and answers
 * key-path lookups from it.
 */
package app.normetec.config;

import android.support.v4.os.TraceCompat;

import com.tormerio.app.framework.HSApplication;

import lib.cloud.config.utils.ConfigFileReader;
import app.etl.params.AdConfigReader;

import java.util.Map;

public class LocalConfig {
    public static boolean loaded;
    public static Map<String, ?> localConfigMap;

    public static String getString(String... keys) {
        ensureLoaded();
        return AdConfigReader.getString(localConfigMap, "", keys);
    }

    /**
     * Synchronized so only one caller loads. loaded becomes true only after a successful read, so
     * a failure is retried on the next call, and the trace section ends either way.
     */
    public static synchronized void ensureLoaded() {
        if (!loaded) {
            TraceCompat.beginSection("LocalConfig Init");
            try {
                localConfigMap = loadConfigMap();
                loaded = true;
            } finally {
                TraceCompat.endSection();
            }
        }
    }

    public static Map<String, ?> loadConfigMap() {
        Map<String, ?> configMap = readConfigFile();
        return AdConfigReader.getMap(configMap, "Data");
    }

    public static Map<String, ?> readConfigFile() {
        return ConfigFileReader.readAsset(HSApplication.getAppContext().getAssets(), "config_local.la");
    }
}
