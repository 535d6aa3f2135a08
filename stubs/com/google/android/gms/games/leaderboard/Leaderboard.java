// Stand-in for Google Play Games services (play-services-games, not served here): a leaderboard's definition.
package com.google.android.gms.games.leaderboard;

public interface Leaderboard {
    int SCORE_ORDER_SMALLER_IS_BETTER = 0;
    int SCORE_ORDER_LARGER_IS_BETTER = 1;

    String getLeaderboardId();

    String getDisplayName();

    int getScoreOrder();
}
