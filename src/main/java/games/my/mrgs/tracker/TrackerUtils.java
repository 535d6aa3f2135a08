/*
 * Helpers for the tracker: typed reads and null-skipping writes on raw maps, merging of JSON
 * option strings and maps into event parameters, and splitting of event lists into batches by
 * UTF-8 size. The private methods take their parameters as JSON strings, convert them to maps with
 * MRGSJson and forward them to the matching MRGSTracker call.
 */
package games.my.mrgs.tracker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSStringUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

final class TrackerUtils {

    /**
     * Adds a slash at the start and end only where one is missing, so "api" becomes "/api/" and
     * "/api/" stays as it is; empty input comes back unchanged.
     */
    public static String wrapWithSlashes(String str) {
        if (MRGSStringUtils.isEmpty(str)) {
            return str;
        }
        if (!str.startsWith("/")) {
            str = '/' + str;
        }
        if (!str.endsWith("/")) {
            str = str + '/';
        }
        return str;
    }

    /**
     * Counts bytes, not characters: {"a":"é"} is 9 characters but 10 bytes, because é takes two
     * bytes in UTF-8.
     */
    public static int utf8Length(JSONObject jsonObject) {
        Charset utf8 = Charset.forName("utf-8");
        byte[] bytes = jsonObject.toString().getBytes(utf8);
        return bytes.length;
    }

    /**
     * A missing key yields null, and so does a value of another type, such as a Double, which is
     * not converted. getInteger and getString behave the same way.
     */
    public static Float getFloat(Map map, String key) {
        try {
            return (Float) map.get(key);
        } catch (ClassCastException e) {
            return null;
        }
    }

    public static Integer getInteger(Map map, String key) {
        try {
            return (Integer) map.get(key);
        } catch (ClassCastException e) {
            return null;
        }
    }

    public static String getString(Map map, String key) {
        try {
            return (String) map.get(key);
        } catch (ClassCastException e) {
            return null;
        }
    }

    /**
     * Null keys and null values are skipped, so an absent value never replaces an existing entry.
     */
    public static void putIfNotNull(Map map, String key, Object value) {
        if (key != null && value != null) {
            map.put(key, value);
        }
    }

    /**
     * Invalid JSON is logged and adds nothing. Otherwise each top-level key is copied; a key that
     * fails is logged and skipped, and the remaining keys are still copied.
     */
    public static void putOptParams(Map dest, String optParams) {
        if (MRGSStringUtils.isEmpty(optParams))
            return;

        JSONObject params = null;
        try {
            params = new JSONObject(optParams);
        } catch (JSONException e) {
            MRGSLog.error("MRGSTracker optParams, failed: " + e);
        }

        if (null != params) {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    putIfNotNull(dest, key, params.get(key));
                } catch (JSONException e) {
                    MRGSLog.error("MRGSTracker optParams, skip key: " + key + " cause: " + e);
                }
            }
        }
    }

    public static void putAllEntries(Map dest, Map source) {
        if (source != null && !source.isEmpty()) {
            for (Map.Entry param : (Set<Map.Entry>) source.entrySet()) {
                putIfNotNull(dest, (String) param.getKey(), param.getValue());
            }
        }
    }

    /** Разбивает события на пачки, размер каждой из которых не превышает лимит. */
    public static List<List<JSONObject>> splitByLimit(List<JSONObject> events, int maxSize) {
        // The list starts with one batch, so an empty input returns a single empty batch.
        List<List<JSONObject>> batches = new ArrayList<>();
        List<JSONObject> batch = new ArrayList<>();
        batches.add(batch);

        int bytesCount = 0;
        for (JSONObject event : events) {
            try {
                int size = utf8Length(event);
                // The limit counts event bytes plus one byte per event already in the batch. With
                // maxSize 100 and sizes 40, 40 and 30, the third check is 80 + 2 + 30 = 112, so
                // that event starts a new batch. An empty batch always takes the event, so an
                // event over the limit forms a batch of its own.
                if (!batch.isEmpty() && bytesCount + batch.size() + size > maxSize) {
                    batch = new ArrayList<>();
                    batches.add(batch);
                    bytesCount = 0;
                }
                batch.add(event);
                bytesCount += size;
            } catch (Throwable e) {
                MRGSLog.vp("MRGSTracker sendSafety, separate event by limit exception: " + e);
            }
        }

        return batches;
    }

    private static void setDefaultEventParameters(@NonNull String parameters) {
        try {
            Map<String, Object> params = MRGSJson.toHashMap(new JSONObject(parameters));

            MRGSTracker.setDefaultEventParameters(params);

        } catch (JSONException e) {
            MRGSLog.error("MRGSTracker#setDefaultEventParameters failed, cause: " + e);
        }
    }

    private static void trackAdRevenue(
            @NonNull String adNetwork,
            @NonNull String adUnit,
            @NonNull String currency,
            double revenue,
            @Nullable String params
    ) {
        // Without params, the four-argument overload is used. Otherwise the JSON becomes a map,
        // and any failure is logged and no revenue is tracked.
        if (MRGSStringUtils.isEmpty(params)) {
            MRGSTracker.trackAdRevenue(adNetwork, adUnit, revenue, currency);
            return;
        }

        try {
            Map optParams = MRGSJson.toHashMap(new JSONObject(params));

            MRGSTracker.trackAdRevenue(adNetwork, adUnit, revenue, currency, optParams);

        } catch (Throwable e) {
            MRGSLog.error("MRGSTracker#trackAdRevenue failed, cause: " + e);
        }
    }

    private static void trackEvent(@NonNull String name, @Nullable String params) {
        // Empty params track the event with null parameters. Only JSONException is caught, so
        // invalid JSON is logged and the event is not tracked.
        if (MRGSStringUtils.isEmpty(params)) {
            MRGSTracker.trackEvent(name, null);
            return;
        }

        try {
            Map<String, Object> eventParams = MRGSJson.toHashMap(new JSONObject(params));

            MRGSTracker.trackEvent(name, eventParams);

        } catch (JSONException e) {
            MRGSLog.error("MRGSTracker#trackEvent failed, cause: " + e);
        }
    }
}
