/*
 * Builds a JSON body from the project id, agreement version, country, advertising consent and a
 * user hash. It then enqueues a POST of that body to the host's agreement address for the project
 * and signals the transfer queue; track itself sends nothing.
 */
package events;

import games.my.mrgs.internal.GdprHash;
import games.my.mrgs.internal.Host;
import games.my.mrgs.internal.TransferQueueManager;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.api.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports an accepted agreement to the game-services server through the transfer queue, so it survives
 * a failed send or a suspend.
 */
public class EventTracker {
    private final Host host;

    public EventTracker(Host host) {
        this.host = host;
    }

    public void track(String projectId, int agreementVersion, String country, boolean advertisingConsent) {
        JSONObject body = new JSONObject();
        try {
            // The uid is the stored GDPR hash when one is found, else GdprHash.fallback(), which
            // is evaluated on every call.
            body.put("projectId", projectId)
                    .put("gdprVersion", agreementVersion)
                    .put("country", country)
                    .put("advertisingConsent", advertisingConsent)
                    .put("uid", GdprHash.find().orElse(GdprHash.fallback()));
        } catch (JSONException e) {
            // Rethrown unchecked, so callers of track handle no checked exception.
            throw new IllegalStateException(e);
        }
        TransferQueueManager.enqueueAndSignal(new HttpRequest.RequestBuilder()
                .url(host.gdprAgreement(projectId))
                .post(HttpRequest.RequestBody.create(MediaType.APPLICATION_JSON, body.toString()))
                .build());
    }
}
