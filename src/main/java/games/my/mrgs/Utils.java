/*
 * Static helpers for the SDK. One computes the hex form of a SHA-256 digest of a string. The other
 * stores string values in a private preferences file, which needs the application context that
 * MRGService.service records.
 */
package games.my.mrgs;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Utils {
    private static final String PREFS = "games.my.mrgs.values";

    private Utils() {
    }

    public static String sha256Hex(String value) {
        try {
            // Hashes the string's UTF-8 bytes, so the same text gives the same digest on any
            // device.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte becomes two lowercase hex digits, and a negative byte is treated as
                // unsigned (-1 gives "ff"). A 32-byte digest therefore gives 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch only turns the checked
            // exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    /** Keeps a value in the SDK's preferences. */
    public static void putValue(String key, String value) {
        // Throws IllegalStateException if MRGService.service has not run yet. apply() writes the
        // value to disk in the background.
        MRGService.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putString(key, value).apply();
    }
}
