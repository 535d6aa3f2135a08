package games.my.mrgs.internal.mygames;

import android.content.Context;

import games.my.mrgs.MRGService;

/**
 * The MyGames account id of the signed-in player, where the MyGames sign-in keeps it; null when nobody signed in.
 */
public final class MyGamesUtils {
    private static final String PREFS = "games.my.mrgs.mygames";
    private static final String KEY_USER_ID = "userId";

    private MyGamesUtils() {
    }

    public static String retrieveUserId() {
        return MRGService.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_USER_ID, null);
    }
}
