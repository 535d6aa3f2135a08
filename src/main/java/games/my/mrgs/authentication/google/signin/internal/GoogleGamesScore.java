/*
 * Combines a Play Games leaderboard score with a leaderboard id, an already-built player and a
 * social id to form an MRGSScore. Rank and score values are read from the wrapped score on every
 * call; the other three values are fixed at construction.
 */
package games.my.mrgs.authentication.google.signin.internal;

import androidx.annotation.NonNull;

import com.google.android.gms.games.leaderboard.LeaderboardScore;

import games.my.mrgs.authentication.MRGSScore;
import games.my.mrgs.authentication.MRGSUser;

final class GoogleGamesScore implements MRGSScore {

    /**
     * Passed in by the caller rather than read from the score object.
     */
    private final String leaderBoardId;
    @NonNull
    private final LeaderboardScore score;
    @NonNull
    private final MRGSUser player;
    @NonNull
    private final String socialId;

    /**
     * The caller must supply the player as an MRGSUser; this class does not build one from the
     * score.
     */
    GoogleGamesScore(@NonNull String leaderBoardId, @NonNull LeaderboardScore score, @NonNull MRGSUser player, @NonNull String socialId) {
        this.leaderBoardId = leaderBoardId;
        this.score = score;
        this.player = player;
        this.socialId = socialId;
    }

    @NonNull
    @Override
    public String getDisplayRank() {
        return score.getDisplayRank();
    }

    @NonNull
    @Override
    public String getDisplayScore() {
        return score.getDisplayScore();
    }

    @NonNull
    @Override
    public String getLeaderboardId() {
        return leaderBoardId;
    }

    @NonNull
    @Override
    public MRGSUser getPlayer() {
        return player;
    }

    @Override
    public long getRank() {
        return score.getRank();
    }

    @Override
    public long getRawScore() {
        return score.getRawScore();
    }

    @NonNull
    @Override
    public String getSocialId() {
        return socialId;
    }
}
