package games.my.mrgs.authentication;

import androidx.annotation.NonNull;

/** A back end's leaderboards; the Google back ends hand theirs out through getLeaderBoards. */
public interface MRGSLeaderBoards {
    interface MRGSLeaderboard {
        @NonNull
        String getLeaderboardId();

        @NonNull
        String getName();

        boolean isAscending();
    }
}
