// Stand-in for Google Play Games services (play-services-games, not served here): the signed-in player.
package com.google.android.gms.games;

public interface Player {
    String getPlayerId();

    String getDisplayName();
}
