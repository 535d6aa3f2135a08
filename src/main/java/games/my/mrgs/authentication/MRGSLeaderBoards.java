package games.my.mrgs.authentication;

/** A back end's leaderboards; the Google back ends hand theirs out through getLeaderBoards. */
public interface MRGSLeaderBoards {
}
