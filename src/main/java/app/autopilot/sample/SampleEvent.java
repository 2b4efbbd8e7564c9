/*
 * Holds one event's sampling decision and round-trips it through a small JSON object with
 * event_name and isSampleEvent keys. SampleStatus and TopicEvents store these strings and rebuild
 * events from them with parse.
 */
package app.autopilot.sample;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import app.autopilot.config.JsonUtils;

public class SampleEvent {

    public final String eventName;
    public final boolean sample;

    public SampleEvent(@NonNull String eventName, boolean sample) {
        this.eventName = eventName;
        this.sample = sample;
    }

    /**
     * Returns null unless the JSON has a non-empty event_name and an isSampleEvent boolean, so
     * callers skip malformed entries instead of storing them.
     */
    @Nullable
    public static SampleEvent parse(String stringValue) {
        JsonObject json = JsonUtils.parseJsonObject(stringValue);
        String eventName = JsonUtils.getStringField(json, "event_name");
        Boolean sample = JsonUtils.getBooleanField(json, "isSampleEvent");
        if (!TextUtils.isEmpty(eventName) && sample != null) {
            return new SampleEvent(eventName, sample);
        }
        return null;
    }

    public boolean isSample() {
        return sample;
    }

    @Override
    public String toString() {
        JsonObject json = new JsonObject();
        json.addProperty("event_name", eventName);
        json.addProperty("isSampleEvent", sample);
        return json.toString();
    }
}
