/*
 * Presents a stable MRGSVKId whose calls are all forwarded to a replaceable delegate. It starts
 * with VKIdFake until setBase installs another instance such as VKIdImpl. Every method reads base
 * at call time, so swapping it redirects all later calls.
 */
package games.my.mrgs.authentication.vkid.internal;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.api.sdk.auth.VKAccessToken;

import games.my.mrgs.MRGSError;
import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSAvatarCallback;
import games.my.mrgs.authentication.MRGSLoginCallback;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.authentication.vkid.MRGSVKId;
import games.my.mrgs.utils.optional.BiConsumer;

import java.util.List;

public final class VKIdWrapper extends MRGSVKId {

    /**
     * Delegate for every call; starting with VKIdFake makes the object usable before a real
     * implementation is installed.
     */
    private MRGSVKId base = new VKIdFake();

    @Override
    public void getAccessToken(@NonNull BiConsumer<MRGSAccessToken, MRGSError> callback) {
        base.getAccessToken(callback);
    }

    @Override
    public void getCurrentUser(@NonNull MRGSAuthentication.UserCallback callback) {
        base.getCurrentUser(callback);
    }

    @NonNull
    @Override
    public String getSocialId() {
        return base.getSocialId();
    }

    @Override
    public void getUserAvatar(@NonNull MRGSUser user, @NonNull MRGSAvatarCallback callback) {
        base.getUserAvatar(user, callback);
    }

    @Override
    public boolean isLoggedIn() {
        return base.isLoggedIn();
    }

    @Override
    public void login(@NonNull MRGSLoginCallback callback) {
        base.login(callback);
    }

    @Override
    public void logout() {
        base.logout();
    }

    /**
     * Only a VKIdImpl delegate can store a VK token; with any other delegate the token is dropped
     * without notice.
     */
    public void saveAccessToken(@NonNull VKAccessToken token) {
        if (base instanceof VKIdImpl) {
            ((VKIdImpl)base).saveAccessToken(token);
        }
    }

    /**
     * Later calls go to the new delegate; state held by the previous one, such as an external
     * logout listener, is not carried over.
     */
    public void setBase(@NonNull MRGSVKId base) {
        this.base = base;
    }

    @Override
    public void setOnExternalLogoutListener(@Nullable MRGSAuthentication.OnExternalLogoutListener listener) {
        base.setOnExternalLogoutListener(listener);
    }

    @Override
    public void getUserAvatar(@NonNull MRGSUser user,
                              int targetWidth,
                              int targetHeight,
                              @NonNull MRGSAvatarCallback callback) {
        base.getUserAvatar(user, targetWidth, targetHeight, callback);
    }

    @Override
    public void isLoggedIn(@NonNull BiConsumer<Boolean, MRGSError> callback) {
        base.isLoggedIn(callback);
    }

    @Override
    public void login(@NonNull List<String> permissions, @NonNull MRGSLoginCallback callback) {
        base.login(permissions, callback);
    }

    @Override
    public void login(@NonNull Activity activity, @NonNull MRGSLoginCallback callback) {
        base.login(activity, callback);
    }

    @Override
    public void login(@NonNull Activity activity, @NonNull List<String> permissions, @NonNull MRGSLoginCallback callback) {
        base.login(activity, permissions, callback);
    }
}
