// Stand-in for Google Play Games services (play-services-games, not served here): one score on a leaderboard.
package com.google.android.gms.games.leaderboard;

public interface LeaderboardScore {
    String getDisplayRank();

    String getDisplayScore();

    long getRank();

    long getRawScore();
}
