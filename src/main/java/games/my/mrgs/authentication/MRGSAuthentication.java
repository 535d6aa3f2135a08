/*
 * Defines the contract each sign-in back end implements. Login comes in four overloads, with or
 * without an Activity and a permissions list. State can be read right away (isLoggedIn) or through
 * callbacks that get either a value or an MRGSError. The listener is for logouts that the game did
 * not start itself.
 */
package games.my.mrgs.authentication;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSError;
import games.my.mrgs.utils.optional.BiConsumer;

import java.util.List;

/** A sign-in back end: login, session state, the signed-in user. */
public interface MRGSAuthentication {
    interface UserCallback {
        void onSuccess(@Nullable MRGSUser user);

        void onError(@NonNull MRGSError error);
    }

    interface OnExternalLogoutListener {
        /**
         * Gets the socialId of the back end whose user was logged out.
         */
        void onUserLogout(@NonNull String socialId);
    }

    @NonNull
    String getSocialId();

    boolean isLoggedIn();

    /**
     * The BiConsumer gets a result and an error. Implementations give the error as null on
     * success.
     */
    void isLoggedIn(@NonNull BiConsumer<Boolean, MRGSError> callback);

    void getAccessToken(@NonNull BiConsumer<MRGSAccessToken, MRGSError> callback);

    void getCurrentUser(@NonNull UserCallback callback);

    void getUserAvatar(@NonNull MRGSUser user, @NonNull MRGSAvatarCallback callback);

    void getUserAvatar(@NonNull MRGSUser user, int width, int height, @NonNull MRGSAvatarCallback callback);

    void login(@NonNull MRGSLoginCallback callback);

    void login(@NonNull Activity activity, @NonNull MRGSLoginCallback callback);

    void login(@Nullable List<String> permissions, @NonNull MRGSLoginCallback callback);

    void login(@NonNull Activity activity, @Nullable List<String> permissions, @NonNull MRGSLoginCallback callback);

    void logout();

    /**
     * The listener is nullable, so null may be passed.
     */
    void setOnExternalLogoutListener(@Nullable OnExternalLogoutListener listener);
}
