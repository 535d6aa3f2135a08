/*
 * One shared instance buffers events in memory until a flush drains them. Each track call merges
 * the default parameters under the caller's, wraps the result as an event or profile JSON, and
 * hands it to EventEnricher, whose callback appends it to the pending list. A flush takes and
 * clears that list under its lock, then queues each batch as a JSON POST to the app's
 * tracker-events URL. Two locks guard separate state: defaultParameters, and pending together with
 * lastFlush.
 */
package games.my.mrgs.tracker;

import config.AppConfig;

import games.my.mrgs.Clock;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.TransferQueueManager;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.api.MediaType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the game's analytics events, enriches each with device and session data, and sends them in
 * batches of at most 64 KB through the transfer queue: when 20 are waiting, 30 s after the last send, on
 * flush() and on suspend.
 */
public final class TrackerManager {
    static final int MAX_BATCH_BYTES = 64 * 1024;
    static final int FLUSH_COUNT = 20;
    /**
     * Compared directly with differences of Clock.now() values in onTick, so both must share one
     * unit.
     */
    static final long FLUSH_INTERVAL_SECONDS = 30;
    private static final TrackerManager INSTANCE = new TrackerManager();

    private final List<JSONObject> pending = new ArrayList<>();
    private final Map<String, Object> defaultParameters = new HashMap<>();
    /**
     * Starts at construction and is reset only by flush(), so the first interval check counts from
     * when the instance was created.
     */
    private long lastFlush = Clock.now();

    public static TrackerManager getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces rather than merges, so earlier defaults are dropped.
     */
    public void setDefaultEventParameters(Map<String, Object> parameters) {
        synchronized (defaultParameters) {
            defaultParameters.clear();
            TrackerUtils.putAllEntries(defaultParameters, parameters);
        }
    }

    public void trackEvent(String name, Map<String, Object> params) {
        Map<String, Object> all = new HashMap<>();
        // Defaults are copied first so the event's own params override any default with the same
        // key.
        synchronized (defaultParameters) {
            all.putAll(defaultParameters);
        }
        TrackerUtils.putAllEntries(all, params);
        try {
            // A failure while building the event is only logged, and the event is lost.
            record(new JSONObject().put("type", "event").put("name", name).put("params", new JSONObject(all)));
        } catch (JSONException e) {
            MRGSLog.error("MRGSTracker#trackEvent failed, cause: " + e);
        }
    }

    @SuppressWarnings("deprecation")
    public void trackEvent(MRGSTrackerEvent event) {
        trackEvent(event.getName(), event.getParameters());
    }

    /**
     * Optional params go in first, so adNetwork, adUnit, currency and revenue overwrite same-named
     * keys from optParams; default parameters then sit under all of them in trackEvent.
     */
    public void trackAdRevenue(String adNetwork, String adUnit, String currency, double revenue, Map<String, String> optParams) {
        Map<String, Object> params = new HashMap<>();
        TrackerUtils.putAllEntries(params, optParams);
        params.put("adNetwork", adNetwork);
        params.put("adUnit", adUnit);
        params.put("currency", currency);
        params.put("revenue", revenue);
        trackEvent("adRevenue", params);
    }

    public void trackProfile(TrackerProfile profile) {
        try {
            record(new JSONObject().put("type", "profile").put("profile", profile.toJson()));
        } catch (JSONException e) {
            MRGSLog.error("MRGSTracker#trackProfile failed, cause: " + e);
        }
    }

    @SuppressWarnings("deprecation")
    public void trackUserProfile(MRGSTrackerUserProfile profile) {
        trackProfile(profile);
    }

    private void record(JSONObject event) {
        // The event reaches pending only inside the enricher's callback; the lock is needed
        // because flush and onTick read and clear the same list.
        EventEnricher.enrich(event, enriched -> {
            synchronized (pending) {
                pending.add(enriched);
            }
        });
    }

    /** Sends every waiting event now. */
    public void flush() {
        List<JSONObject> events;
        synchronized (pending) {
            // Copying and clearing under one lock puts an event added meanwhile in either this
            // flush or the next, never both.
            events = new ArrayList<>(pending);
            pending.clear();
            // Reset even when nothing was waiting, so an empty flush also restarts the interval.
            lastFlush = Clock.now();
        }
        if (events.isEmpty()) {
            return;
        }
        String appId = AppConfig.getInstance().getAppId();
        // MRGService.getInstance() must be an MRGServiceImpl here, or the cast throws
        // ClassCastException.
        String url = ((MRGServiceImpl) MRGService.getInstance()).getHost().trackerEvents(appId);
        for (List<JSONObject> batch : TrackerUtils.splitByLimit(events, MAX_BATCH_BYTES)) {
            if (batch.isEmpty()) {
                continue;
            }
            String body;
            try {
                body = new JSONObject().put("events", new JSONArray(batch)).toString();
            } catch (JSONException e) {
                MRGSLog.error("MRGSTracker#flush failed, cause: " + e);
                // A batch that can't be serialized is skipped and its events are lost; the other
                // batches still go.
                continue;
            }
            // Sending is left to the transfer queue; flush returns once every batch is enqueued,
            // without waiting for uploads.
            TransferQueueManager.addToBuffer(new HttpRequest.RequestBuilder()
                    .url(url)
                    .post(HttpRequest.RequestBody.create(MediaType.APPLICATION_JSON, body))
                    .build());
        }
    }

    /** The queue's worker calls it every tick. */
    public void onTick() {
        boolean due;
        synchronized (pending) {
            // For example, 5 events waiting with 31 s since the last flush are due, 25 events are
            // due at once, and an empty list never is.
            due = !pending.isEmpty()
                    && (pending.size() >= FLUSH_COUNT || Clock.now() - lastFlush >= FLUSH_INTERVAL_SECONDS);
        }
        // flush() runs outside the lock and takes it again itself, so events added in between are
        // sent too.
        if (due) {
            flush();
        }
    }

    public void onSuspend() {
        flush();
    }
}
