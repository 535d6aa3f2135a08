package games.my.mrgs.authentication;

/** A back end's achievements; the Google back ends hand theirs out through getAchievements. */
public interface MRGSAchievements {
}
