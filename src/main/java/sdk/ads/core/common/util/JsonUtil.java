/*
 * Turns org.json trees into plain Java collections. toMap walks an object's keys and toList walks
 * an array's indexes, and both pass each element to toValue. toValue recurses into nested objects
 * and arrays, maps JSONObject.NULL to null, and returns numbers, strings and booleans unchanged.
 */
package sdk.ads.core.common.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonUtil {

    /**
     * Converts the whole tree: nested objects become maps, arrays become lists, JSON null becomes
     * null.
     */
    public static Map<String, Object> toMap(JSONObject json) throws JSONException {
        // A HashMap is used, so the JSON key order is not kept.
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(json.get(key)));
        }
        return map;
    }

    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(toValue(array.get(i)));
        }
        return list;
    }

    public static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        } else if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }
}
