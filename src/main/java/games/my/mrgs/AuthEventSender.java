/*
 * Both entry points wrap their data as a POST map under an action name in a GET map and hand the
 * whole map to the transfer manager. A runtime failure while queueing is logged and never reaches
 * the caller.
 */
package games.my.mrgs;

import android.os.Bundle;

import androidx.annotation.NonNull;

import games.my.mrgs.internal.MRGSTransferManager;

/** Tells the game-services server who signed in, through the transfer queue. */
public final class AuthEventSender {
    private AuthEventSender() {
    }

    public static void onLogin(@NonNull String socialId) {
        MRGSLog.d("AuthEventSender#onLogin " + socialId);
        queue("authLogin", new MRGSMap().addObject("socialId", socialId));
    }

    public static void sendUserInfo(@NonNull Bundle info) {
        MRGSMap post = new MRGSMap();
        // Copies every bundle entry as it is, so the POST keys are the bundle's own keys.
        for (String key : info.keySet()) {
            post.addObject(key, info.get(key));
        }
        queue("authUserInfo", post);
    }

    private static void queue(String action, MRGSMap post) {
        try {
            MRGSTransferManager.s(new MRGSMap().addObject("GET", new MRGSMap().addObject("action", action))
                    .addObject("POST", post));
        } catch (RuntimeException e) {
            MRGSLog.error("AuthEventSender couldn't queue " + action, e);
        }
    }
}
