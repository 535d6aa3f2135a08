package games.my.mrgs.authentication;

import androidx.annotation.NonNull;

/** A player's score on a back end's leaderboard. */
public interface MRGSScore {
    @NonNull
    String getDisplayRank();

    @NonNull
    String getDisplayScore();

    @NonNull
    String getLeaderboardId();

    @NonNull
    MRGSUser getPlayer();

    long getRank();

    long getRawScore();

    @NonNull
    String getSocialId();
}
