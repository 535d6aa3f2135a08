/*
 * Flattens a signed-in user and an access token into two separate Bundles of string keys, so the
 * login result can travel as plain extras. Each overload builds a fresh Bundle, and the key names
 * are what a reader must use to get the values back.
 */
package games.my.mrgs.authentication.internal;

import android.os.Bundle;

import androidx.annotation.NonNull;

import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSUser;

/** Puts a login's user and token into the bundle that the service is told about. */
public final class AuthUtils {
    private AuthUtils() {
    }

    @NonNull
    public static Bundle toBundle(@NonNull String socialId, @NonNull MRGSUser user) {
        Bundle bundle = new Bundle();
        bundle.putString("socialId", socialId);
        bundle.putString("userId", user.getUserId());
        bundle.putString("firstName", user.getFirstName());
        bundle.putString("lastName", user.getLastName());
        bundle.putString("avatarUrl", user.getAvatarUrl());
        return bundle;
    }

    @NonNull
    public static Bundle toBundle(@NonNull MRGSAccessToken token) {
        Bundle bundle = new Bundle();
        bundle.putString("accessToken", token.getAccessToken());
        bundle.putString("tokenSecret", token.getTokenSecret());
        bundle.putLong("expirationDate", token.getExpirationDate());
        return bundle;
    }
}
