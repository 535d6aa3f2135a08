/*
 * Sends the two account-deletion requests. Each method builds a small JSON body from its arguments
 * and queues a POST to a URL that Host derives from the app id. Both return as soon as the request
 * is handed to TransferQueueManager, so no response is available here.
 */
package games.my.mrgs.support.internal.api;

import androidx.annotation.NonNull;

import games.my.mrgs.internal.Host;
import games.my.mrgs.internal.TransferQueueManager;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.api.MediaType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MRGSSupportApiImpl implements MRGSSupportApi {

    private final String appId;
    private final Host host;

    public MRGSSupportApiImpl(@NonNull String appId, @NonNull Host host) {
        this.appId = appId;
        this.host = host;
    }

    @Override
    public void cancelProfileDeletion(@NonNull String userId, long ticketId) {
        Map<String, Object> json = new HashMap<>();
        json.put("userId", userId);
        // The ticket id goes into the JSON as a number. Because the map is a HashMap, key order in
        // the body is not fixed, e.g. {"ticketId":42,"userId":"u1"}.
        json.put("ticketId", ticketId);

        TransferQueueManager.enqueueAndSignal(new HttpRequest.RequestBuilder()
                .url(host.cancelProfileDeletion(appId))
                .post(HttpRequest.RequestBody.create(MediaType.APPLICATION_JSON,
                        new JSONObject(json).toString()))
                .build());
    }

    @Override
    public void deleteProfile(@NonNull String userId, @NonNull String deviceId) {
        Map<String, Object> json = new HashMap<>();
        json.put("userId", userId);
        // The body pairs the user with the device id, and the URL comes from Host.deleteProfile
        // for this app.
        json.put("deviceId", deviceId);

        TransferQueueManager.enqueueAndSignal(new HttpRequest.RequestBuilder()
                .url(host.deleteProfile(appId))
                .post(HttpRequest.RequestBody.create(MediaType.APPLICATION_JSON,
                        new JSONObject(json).toString()))
                .build());
    }
}
