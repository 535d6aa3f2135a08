package games.my.mrgs.internal;

import android.content.Context;
import android.content.SharedPreferences;

import games.my.mrgs.MRGSUsers;
import games.my.mrgs.MRGService;
import games.my.mrgs.Utils;
import games.my.mrgs.utils.optional.Optional;

import java.util.UUID;

/**
 * The id an accepted agreement is recorded under: a hash of the current user id when the game set one,
 * else a random id kept for this install.
 */
public final class GdprHash {
    private static final String PREFS = "games.my.mrgs.gdpr";
    private static final String KEY_FALLBACK = "fallbackHash";

    private GdprHash() {
    }

    public static Optional<String> find() {
        String userId = MRGSUsers.getInstance().getCurrentUserId();
        return userId == null || userId.isEmpty() ? Optional.<String>empty() : Optional.of(Utils.sha256Hex(userId));
    }

    public static synchronized String fallback() {
        SharedPreferences prefs = MRGService.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String hash = prefs.getString(KEY_FALLBACK, null);
        if (hash == null) {
            hash = Utils.sha256Hex(UUID.randomUUID().toString());
            prefs.edit().putString(KEY_FALLBACK, hash).apply();
        }
        return hash;
    }
}
