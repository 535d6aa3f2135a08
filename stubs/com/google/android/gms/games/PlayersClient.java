// Stand-in for Google Play Games services (play-services-games, not served here): the signed-in player.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class PlayersClient {
    PlayersClient() {
    }

    public Task<Player> getCurrentPlayer() {
        Player player = PlayGamesService.devicePlayer();
        return player != null ? Tasks.forResult(player) : Tasks.forException(new IllegalStateException("Not signed in"));
    }
}
