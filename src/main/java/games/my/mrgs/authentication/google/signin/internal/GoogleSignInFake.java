/*
 * Stands in for MRGSGoogleSignIn when sign-in was not set up. Every method logs its own call and
 * then the same "wasn't initialized" message. No callback passed to any method is ever invoked, so
 * a caller waiting on one gets no answer. The value-returning methods give fixed defaults: null
 * for achievements and leaderboards, false for isLoggedIn(), and the usual social id string.
 */
package games.my.mrgs.authentication.google.signin.internal;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSAchievements;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSAvatarCallback;
import games.my.mrgs.authentication.MRGSLeaderBoards;
import games.my.mrgs.authentication.MRGSLoginCallback;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.authentication.google.signin.MRGSGoogleSignIn;
import games.my.mrgs.utils.optional.BiConsumer;

import java.util.List;

final class GoogleSignInFake extends MRGSGoogleSignIn {

    private static final String ERROR_MESSAGE = "MRGSGoogleSignIn wasn't initialized.";

    @Override
    public void getAccessToken(@NonNull BiConsumer<MRGSAccessToken, MRGSError> callback) {
        MRGSLog.function();

        // The callback is never invoked, so neither a token nor an error is delivered.
        printInitializationProblem();
    }

    @Override
    public MRGSAchievements getAchievements() {
        MRGSLog.function();

        printInitializationProblem();

        // Callers get null here and must check for it before using the result.
        return null;
    }

    @Override
    public void getCurrentUser(@NonNull MRGSAuthentication.UserCallback callback) {
        MRGSLog.function();

        printInitializationProblem();
    }

    @Override
    public MRGSLeaderBoards getLeaderBoards() {
        MRGSLog.function();

        printInitializationProblem();

        return null;
    }

    @NonNull
    @Override
    public String getSocialId() {
        MRGSLog.function();

        printInitializationProblem();
        // Matches the social id that GoogleGamesAchievement reports, so the id stays the same
        // whether or not sign-in was set up.
        return "google_sign_in";
    }

    @Override
    public void getUserAvatar(@NonNull MRGSUser user, @NonNull MRGSAvatarCallback callback) {
        MRGSLog.function();

        printInitializationProblem();
    }

    @Override
    public boolean isLoggedIn() {
        MRGSLog.function();

        printInitializationProblem();
        // Always false; the callback-based isLoggedIn overload, by contrast, never answers.
        return false;
    }

    @Override
    public void login(@NonNull MRGSLoginCallback callback) {
        MRGSLog.function();

        // Like the other login overloads, this never calls the callback.
        printInitializationProblem();
    }

    @Override
    public void logout() {
        MRGSLog.function();

        printInitializationProblem();
    }

    @Override
    public void setOnExternalLogoutListener(@Nullable MRGSAuthentication.OnExternalLogoutListener listener) {
        MRGSLog.function();

        printInitializationProblem();
    }

    @Override
    public void getUserAvatar(@NonNull MRGSUser user, int width, int height, @NonNull MRGSAvatarCallback callback) {
        MRGSLog.function();

        printInitializationProblem();
    }

    @Override
    public void isLoggedIn(@NonNull BiConsumer<Boolean, MRGSError> callback) {
        MRGSLog.function();

        printInitializationProblem();
    }

    @Override
    public void login(@Nullable List<String> permissions, @NonNull MRGSLoginCallback callback) {
        MRGSLog.function();

        printInitializationProblem();
    }

    @Override
    public void login(@NonNull Activity activity, @NonNull MRGSLoginCallback callback) {
        MRGSLog.function();

        printInitializationProblem();
    }

    @Override
    public void login(@NonNull Activity activity, @Nullable List<String> permissions, @NonNull MRGSLoginCallback callback) {
        MRGSLog.function();

        printInitializationProblem();
    }

    /**
     * Logged at debug level through MRGSLog, so whether it shows depends on the log level in
     * effect.
     */
    private void printInitializationProblem() {
        MRGSLog.d(ERROR_MESSAGE);
    }
}
