package app.etl.params;

import lib.cloud.config.utils.ConfigFileReader;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads a config JSON object into nested maps and lists; text that is not a JSON object gives an
 * empty map.
 */
public class ConfigParser {

    public static Map<String, Object> parse(String json) {
        try {
            // A JSON array or malformed text throws JSONException here and so gives the empty map.
            return ConfigFileReader.toMap(new JSONObject(json));
        } catch (JSONException e) {
            return new HashMap<>();
        }
    }
}
