// Stand-in for Google Play Games services (play-services-games, not served here): sign-in with the device's Play Games profile.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class GamesSignInClient {
    GamesSignInClient() {
    }

    /** Authenticated when the device has a Play Games profile. */
    public Task<AuthenticationResult> signIn() {
        return Tasks.forResult(new AuthenticationResult(PlayGamesService.devicePlayer() != null));
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return signIn();
    }

    /** A one-time code for the game's server (its OAuth client id) to read the player with. */
    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        Player player = PlayGamesService.devicePlayer();
        if (player == null || serverClientId == null || serverClientId.isEmpty()) {
            return Tasks.forException(new IllegalStateException("Not signed in, or no server client id"));
        }
        String code = serverClientId + ":" + player.getPlayerId() + ":" + UUID.randomUUID();
        return Tasks.forResult("4/" + android.util.Base64.encodeToString(code.getBytes(StandardCharsets.UTF_8),
                android.util.Base64.NO_WRAP | android.util.Base64.URL_SAFE));
    }
}
