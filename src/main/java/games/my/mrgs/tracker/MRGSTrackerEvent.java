package games.my.mrgs.tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * An event the game tracks: a name and its parameters.
 * @deprecated Use {@link MRGSTracker#trackEvent(String, Map)} instead
 */
@Deprecated
public final class MRGSTrackerEvent {
    private final String name;
    private final Map<String, Object> parameters = new HashMap<>();

    public MRGSTrackerEvent(String name) {
        this.name = name;
    }

    public MRGSTrackerEvent put(String key, Object value) {
        parameters.put(key, value);
        return this;
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }
}
