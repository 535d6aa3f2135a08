package games.my.mrgs.authentication;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;

/** The end of a login: the credentials handed to the game, or the error that stopped it. */
public interface MRGSLoginCallback {
    void onSuccess(@NonNull MRGSCredentials credentials);

    void onError(@NonNull MRGSError error);
}
