package lib.cloud.config.utils;

import android.content.res.AssetManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads a bundled config file (a JSON object) into nested maps and lists.
 */
public class ConfigFileReader {

    /**
     * Reads a config file from assets; an empty map when reading fails.
     */
    public static Map<String, ?> readAsset(AssetManager assets, String fileName) {
        // try-with-resources closes the asset stream on every path, failure included.
        try (InputStream in = assets.open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            // The whole file is buffered before parsing.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // The top level has to be a JSON object.
            return toMap(new JSONObject(out.toString("UTF-8")));
        } catch (Exception e) {
            // Any failure, a missing asset, bad JSON or a top level that is not an object, gives
            // an empty map, never null.
            return new HashMap<>();
        }
    }

    public static HashMap<String, Object> toMap(JSONObject json) {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(json.opt(key)));
        }
        return map;
    }

    /**
     * JSON objects become maps and arrays lists, so the values stay serializable.
     */
    public static Object toValue(Object value) {
        if (value instanceof JSONObject) {
            // Nested objects and arrays are converted recursively, to any depth.
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.opt(i)));
            }
            return list;
        }
        // JSONObject.NULL turns into a real null stored under its key; strings, booleans and
        // numbers pass through as they are.
        return value == JSONObject.NULL ? null : value;
    }
}
