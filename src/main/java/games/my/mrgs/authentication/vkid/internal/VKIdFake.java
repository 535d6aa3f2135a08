/*
 * Do-nothing MRGSVKId whose every method logs the call and a not-initialized message at debug
 * level. No callback passed to it is ever invoked, so a caller waiting on login, token, user,
 * avatar or logged-in results gets no reply; only getSocialId and the no-argument isLoggedIn
 * return values.
 */
package games.my.mrgs.authentication.vkid.internal;

import android.app.Activity;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSAvatarCallback;
import games.my.mrgs.authentication.MRGSLoginCallback;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.authentication.vkid.MRGSVKId;
import games.my.mrgs.utils.optional.BiConsumer;

import java.util.List;

final class VKIdFake extends MRGSVKId {
    /**
     * Logged through MRGSLog.d by every method, right after MRGSLog.function records which method
     * was called.
     */
    private static final String ERROR_MESSAGE = "MRGSVKId wasn't initialized.";

    private void printInitializationProblem() {
        MRGSLog.d(ERROR_MESSAGE);
    }

    @Override
    public void getAccessToken(BiConsumer<MRGSAccessToken, MRGSError> cb) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public void getCurrentUser(MRGSAuthentication.UserCallback cb) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public String getSocialId() {
        MRGSLog.function();
        printInitializationProblem();
        // Returns the same "vkid" id that LoginResultReceiver puts on its Credentials, so the
        // social id matches whichever implementation sits behind MRGSVKId.
        return "vkid";
    }

    @Override
    public void getUserAvatar(MRGSUser user, MRGSAvatarCallback avatarCallback) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public boolean isLoggedIn() {
        MRGSLog.function();
        printInitializationProblem();
        // Reports logged out, since no session can exist here.
        return false;
    }

    @Override
    public void login(MRGSLoginCallback loginCallback) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public void logout() {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public void setOnExternalLogoutListener(MRGSAuthentication.OnExternalLogoutListener listener) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public void getUserAvatar(MRGSUser user, int w, int h, MRGSAvatarCallback callback) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public void isLoggedIn(BiConsumer<Boolean, MRGSError> cb) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public void login(List<String> permissions, MRGSLoginCallback loginCallback) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public void login(Activity activity, MRGSLoginCallback loginCallback) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public void login(Activity activity, List<String> permissions, MRGSLoginCallback loginCallback) {
        MRGSLog.function();
        printInitializationProblem();
    }
}
