/*
 * Reads settings out of a remote config JSON object given at construction: three refresh intervals
 * in seconds under app_meta.remote_config_get_interval_secs, and one boolean flag under app_meta.
 */
package app.autopilot.config;

import com.google.gson.JsonObject;

public class Autopilot {
    private JsonObject meta;

    public Autopilot(JsonObject meta) {
        this.meta = meta;
    }

    /**
     * A null lookup result falls back to 60 * 60 = 3600 seconds. For example, with no "objects"
     * key, getObjectsInterval returns 3600.
     */
    private int getInterval(String field) {
        JsonObject appMeta = JsonUtils.getJsonObjectField(getMeta(), "app_meta");
        JsonObject networkStrategy = JsonUtils.getJsonObjectField(appMeta, "remote_config_get_interval_secs");
        Integer result = JsonUtils.getIntegerField(networkStrategy, field);
        return result == null ? 60 * 60 : result;
    }

    public int getObjectsInterval() {
        return getInterval("objects");
    }

    public int getPopupInterval() {
        return getInterval("rtot_popup");
    }

    public int getOneTimeInterval() {
        return getInterval("one_time");
    }

    /**
     * An absent flag reads as false.
     */
    public boolean isSamplingEnabled() {
        JsonObject meta = JsonUtils.getJsonObjectField(getMeta(), "app_meta");
        Boolean result = JsonUtils.getBooleanField(meta, "is_support_languages");
        return result == null ? false : result;
    }

    private JsonObject getMeta() {
        return meta;
    }
}
