/*
 * Builds MRGSError values that share the support domain, so callers supply only a code and a
 * message.
 */
package games.my.mrgs.support.internal.common;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;

public final class MRGSSupportError {
    public static final String DOMAIN = "game.my.support";

    private MRGSSupportError() {
    }

    @NonNull
    public static MRGSError newError(int code, @NonNull String message) {
        return new MRGSError(DOMAIN, code, message);
    }
}
