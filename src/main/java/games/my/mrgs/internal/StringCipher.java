package games.my.mrgs.internal;

/**
 * Stands where the SDK decodes its hidden constants at run time. The encoded values are not in this
 * tree and no decoder is written here, so every decode fails: a job that needs a hidden value stops there.
 */
public final class StringCipher {
    /** Names the hidden key of the purchase auto-tracker's receipt files; its encoded value is not held here. */
    public static final String STORAGE_KEY = "STORAGE_KEY";
    /** Names the hidden part of the MyGames store's URL hash secret; its encoded value is not held here. */
    public static final String key = "key";

    private StringCipher() {
    }

    public static String show_encript_string(String encoded) {
        throw new UnsupportedOperationException("Hidden string " + encoded + " is not decoded in this build");
    }

    public static String transform(String encoded) {
        return show_encript_string(encoded);
    }
}
