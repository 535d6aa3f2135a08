package games.my.mrgs.tracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** The player's profile fields that the game reports for analytics. */
public class TrackerProfile {
    private final Map<String, Object> fields = new HashMap<>();

    public TrackerProfile put(String key, Object value) {
        fields.put(key, value);
        return this;
    }

    JSONObject toJson() {
        return new JSONObject(fields);
    }
}
