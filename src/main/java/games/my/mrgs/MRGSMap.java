package games.my.mrgs;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's untyped map, as parsed from JSON or built for a request.
 */
public class MRGSMap extends HashMap<Object, Object> {

    public MRGSMap() {
        super();
    }

    public MRGSMap(Map<?, ?> source) {
        super(source);
    }

    public Object get(Object key, Object defaultValue) {
        Object value = get(key);
        return value != null ? value : defaultValue;
    }

    public Object valueForKey(Object key) {
        return get(key);
    }

    public MRGSMap addObject(Object key, Object value) {
        put(key, value);
        return this;
    }

    /** Follows nested maps by key, e.g. getFromPath("response", "user"); null where a step is missing. */
    public Object getFromPath(Object... path) {
        Object current = this;
        for (Object key : path) {
            if (!(current instanceof Map)) {
                return null;
            }
            current = ((Map<?, ?>) current).get(key);
        }
        return current;
    }
}
