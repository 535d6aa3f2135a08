/*
 * Lists the sign-in error kinds, each with a numeric code from 1 to 4 and a default message that
 * AuthErrors uses when building an MRGSError.
 */
package games.my.mrgs.authentication;

import androidx.annotation.NonNull;

public enum MRGSAuthenticationError {
    NOT_LOGGED_IN(1, "User is not logged in."),
    USER_CANCELED(2, "User canceled the login."),
    API_ERROR(3, "Sign-in service error."),
    NO_INTERNET_CONNECTION(4, "No internet connection.");

    public final int code;
    @NonNull
    public final String description;

    MRGSAuthenticationError(int code, @NonNull String description) {
        this.code = code;
        this.description = description;
    }
}
