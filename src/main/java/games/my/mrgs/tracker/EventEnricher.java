/*
 * Adds the standard tracker fields to an event object and passes it on once the device's open UDID
 * is known. All the work happens inside the getOpenUDID callback, so the consumer receives the
 * event only when that callback runs. The event is changed in place rather than copied.
 */
package games.my.mrgs.tracker;

import config.AppConfig;

import identifiers.DeviceIdentifiers;

import games.my.mrgs.Clock;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.AuthSession;
import games.my.mrgs.internal.mygames.MyGamesUtils;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

abstract class EventEnricher {

    public static void enrich(JSONObject event, Consumer<JSONObject> consumer) {
        MRGSDevice.getInstance().getOpenUDID(openUdid -> {
            try {
                // With org.json, putting a null value removes the key, so any identifier that is
                // null is absent from the event.
                event.put("deviceId", openUdid);
                event.put("sessionId", ((AuthSession) AppConfig.getInstance()).getSessionId());
                event.put("userId", MRGSUsers.getInstance().getCurrentUserId());
                event.put("mygamesUserId", MyGamesUtils.retrieveUserId());
                event.put("idfa", DeviceIdentifiers.getIdfa());
                event.put("idfv", DeviceIdentifiers.getIdfv());
                event.put("country", MRGSDevice.getInstance().getCountry());
                event.put("language", MRGSDevice.getInstance().getLanguage());
                event.put("appVersion", AppConfig.getInstance().getVersion());
                event.put("appBuild", AppConfig.getInstance().getBuild());
                event.put("eventTime", Clock.now());
                event.put("systemVersion", MRGSDevice.getInstance().getSystemVersion());
                event.put("mrgsSDKVersion", "6.36.0:11436");

                String appsflyerId = ((MRGServiceImpl) MRGService.getInstance()).getAppsFlyerId();
                if (MRGSStringUtils.isNotEmpty(appsflyerId)) {
                    event.put("appsflyerId", appsflyerId);
                }

                // Reached only if every put succeeded. A JSONException is logged instead, and the
                // consumer is never called, so that event is dropped.
                consumer.accept(event);

            } catch (JSONException e) {
                MRGSLog.error("MRGSTracker#enrich event failed, cause: " + e);
            }
        });
    }
}
