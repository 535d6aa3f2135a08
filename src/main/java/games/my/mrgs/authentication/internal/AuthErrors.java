/*
 * Builds MRGSError values from the MRGSAuthenticationError codes, using each kind's description as
 * the message. Only apiError accepts a custom message.
 */
package games.my.mrgs.authentication.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSError;
import games.my.mrgs.authentication.MRGSAuthenticationError;

public final class AuthErrors {
    private AuthErrors() {
    }

    @NonNull
    public static MRGSError apiError(@Nullable String message) {
        // If the message is null, the result falls back to "Sign-in service error.". The code
        // stays 3 either way.
        return new MRGSError(MRGSAuthenticationError.API_ERROR.code,
                message != null ? message : MRGSAuthenticationError.API_ERROR.description);
    }

    @NonNull
    public static MRGSError notLoggedIn() {
        return new MRGSError(MRGSAuthenticationError.NOT_LOGGED_IN.code, MRGSAuthenticationError.NOT_LOGGED_IN.description);
    }

    @NonNull
    public static MRGSError userCanceled() {
        return new MRGSError(MRGSAuthenticationError.USER_CANCELED.code, MRGSAuthenticationError.USER_CANCELED.description);
    }

    @NonNull
    public static MRGSError noInternetConnection() {
        return new MRGSError(MRGSAuthenticationError.NO_INTERNET_CONNECTION.code,
                MRGSAuthenticationError.NO_INTERNET_CONNECTION.description);
    }

    /** No activity of the game is in front to show the service's screens from. */
    @NonNull
    public static MRGSError activityNotAttached() {
        // This shares API_ERROR's code 3, so only the message tells it apart from other API
        // errors.
        return apiError("No activity is attached.");
    }
}
