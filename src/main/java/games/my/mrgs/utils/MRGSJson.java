/*
 * Converts in both directions between org.json values and the SDK's MRGSMap and MRGSList,
 * recursing through nested objects and arrays. Parsing turns JSONObject.NULL into Java null, and
 * serializing turns null back into JSONObject.NULL. The string entry points log and return null on
 * empty or malformed text instead of throwing.
 */
package games.my.mrgs.utils;

import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Turns JSON text and objects into the SDK's maps and lists. */
public final class MRGSJson {
    private MRGSJson() {
    }

    /** Parses a JSON object; null for null, empty or invalid text. */
    public static MRGSMap mapWithString(String json) {
        if (MRGSStringUtils.isEmpty(json)) {
            return null;
        }
        try {
            return toMap(new JSONObject(json));
        } catch (JSONException e) {
            MRGSLog.error("MRGSJson#mapWithString failed, cause: " + e);
            return null;
        }
    }

    /**
     * Each value is converted recursively, so nested objects become MRGSMap and arrays MRGSList,
     * not plain HashMaps.
     */
    public static HashMap<String, Object> toHashMap(JSONObject json) throws JSONException {
        HashMap<String, Object> result = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            result.put(key, fromJson(json.get(key)));
        }
        return result;
    }

    public static MRGSList listWithString(String json) {
        if (MRGSStringUtils.isEmpty(json)) {
            return null;
        }
        try {
            // The cast holds because fromJson turns every JSONArray into an MRGSList.
            return (MRGSList) fromJson(new JSONArray(json));
        } catch (JSONException e) {
            MRGSLog.error("MRGSJson#listWithString failed, cause: " + e);
            return null;
        }
    }

    public static String stringWithMap(Map<?, ?> map) {
        return toJson(map).toString();
    }

    /**
     * A map inside the list becomes a nested object: for example [1, {a=null}] gives
     * [1,{"a":null}].
     */
    public static String stringWithList(List<?> list) {
        return toJson(list).toString();
    }

    public static String optString(JSONObject json, String key) {
        // Checked first because optString would return the text "null" for a JSON null; here a
        // missing key and a null value both give null.
        return json.isNull(key) ? null : json.optString(key, null);
    }

    private static MRGSMap toMap(JSONObject json) throws JSONException {
        MRGSMap map = new MRGSMap();
        for (Map.Entry<String, Object> entry : toHashMap(json).entrySet()) {
            map.put(entry.getKey(), entry.getValue());
        }
        return map;
    }

    private static Object toJson(Object value) {
        if (value instanceof Map) {
            JSONObject json = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                try {
                    // Keys go through String.valueOf, so key 1 becomes "1"; a value that put
                    // rejects surfaces as an unchecked IllegalArgumentException.
                    json.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
                } catch (JSONException e) {
                    throw new IllegalArgumentException(e);
                }
            }
            return json;
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.put(toJson(item));
            }
            return array;
        }
        // Numbers, strings and booleans go in as they are; null becomes JSONObject.NULL so it
        // stays an explicit JSON null.
        return value == null ? JSONObject.NULL : value;
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            MRGSList list = new MRGSList();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
