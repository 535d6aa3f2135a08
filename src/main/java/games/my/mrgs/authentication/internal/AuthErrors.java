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
        return new MRGSError(MRGSAuthenticationError.API_ERROR.code,
                message != null ? message : MRGSAuthenticationError.API_ERROR.description);
    }
}
