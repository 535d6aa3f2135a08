/*
 * Exposes a Play Games Leaderboard through the MRGSLeaderboard interface, passing through its id
 * and display name and deriving the sort direction from its score order.
 */
package games.my.mrgs.authentication.google.signin.internal;

import androidx.annotation.NonNull;

import com.google.android.gms.games.leaderboard.Leaderboard;

import games.my.mrgs.authentication.MRGSLeaderBoards;

final class GoogleGamesLeaderBoard implements MRGSLeaderBoards.MRGSLeaderboard {

    private final Leaderboard leaderboard;

    public GoogleGamesLeaderBoard(Leaderboard leaderboard) {
        this.leaderboard = leaderboard;
    }

    @NonNull
    @Override
    public String getLeaderboardId() {
        return leaderboard.getLeaderboardId();
    }

    @NonNull
    @Override
    public String getName() {
        return leaderboard.getDisplayName();
    }

    @Override
    public boolean isAscending() {
        return leaderboard.getScoreOrder() == 1;
    }
}
