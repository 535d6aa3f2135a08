/*
 * Implements Play Games sign-in. login chains three Play Games tasks: sign-in, then a server auth
 * code request for the params' client id, then fetching the current player. Only when all three
 * succeed are the token and player stored in volatile fields. isLoggedIn, getAccessToken,
 * getCurrentUser and getAchievements read only these fields and never call Play Games. logout
 * clears them. Avatars, leaderboards and external logout listeners are not supported.
 */
package games.my.mrgs.authentication.google.signin.internal;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;

import games.my.mrgs.AuthEventSender;
import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSAchievements;
import games.my.mrgs.authentication.MRGSAvatarCallback;
import games.my.mrgs.authentication.MRGSLeaderBoards;
import games.my.mrgs.authentication.MRGSLoginCallback;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.authentication.google.signin.MRGSGoogleSignIn;
import games.my.mrgs.authentication.google.signin.MRGSGoogleSignInParams;
import games.my.mrgs.authentication.internal.AuthErrors;
import games.my.mrgs.authentication.internal.AuthToken;
import games.my.mrgs.authentication.internal.AuthUser;
import games.my.mrgs.authentication.internal.Credentials;
import games.my.mrgs.utils.optional.BiConsumer;
import games.my.mrgs.utils.optional.Optional;

import java.util.List;

/**
 * The Play Games back end (SignInOptions.GAMES_SIGN_IN): sign-in with the device's Play Games profile, the
 * server auth code for params' client id as the access token, and the player's achievements. Callbacks run on
 * the main thread.
 */
public final class GoogleGamesSignInImpl extends MRGSGoogleSignIn {
    /**
     * Tags the token, user, credentials and login event from this back end.
     */
    private static final String SOCIAL_ID = "google_sign_in";

    private final Context context;
    private final MRGSGoogleSignInParams params;
    /**
     * Null means logged out. The field is written from a task listener and read from any thread.
     */
    @Nullable
    private volatile Player player;
    @Nullable
    private volatile MRGSAccessToken token;

    public GoogleGamesSignInImpl(@NonNull Context context, @NonNull MRGSGoogleSignInParams params) {
        this.context = context;
        this.params = params;
    }

    @NonNull
    @Override
    public String getSocialId() {
        return SOCIAL_ID;
    }

    @Override
    public boolean isLoggedIn() {
        return player != null;
    }

    @Override
    public void isLoggedIn(@NonNull BiConsumer<Boolean, MRGSError> callback) {
        // Answers right away from the stored player, and the error is always null.
        callback.accept(isLoggedIn(), null);
    }

    @Override
    public void getAccessToken(@NonNull BiConsumer<MRGSAccessToken, MRGSError> callback) {
        MRGSAccessToken current = token;
        // When no token is stored, the caller gets a null token and NOT_LOGGED_IN together.
        callback.accept(current, current == null ? AuthErrors.notLoggedIn() : null);
    }

    @Override
    public void getCurrentUser(@NonNull UserCallback callback) {
        Player current = player;
        if (current == null) {
            callback.onError(AuthErrors.notLoggedIn());
            return;
        }
        // Builds a new MRGSUser from the stored player on each call.
        callback.onSuccess(toUser(current));
    }

    @Override
    public void getUserAvatar(@NonNull MRGSUser user, @NonNull MRGSAvatarCallback callback) {
        // Passes a size of 0 x 0 to the sized overload, which fails in any case.
        getUserAvatar(user, 0, 0, callback);
    }

    @Override
    public void getUserAvatar(@NonNull MRGSUser user, int width, int height, @NonNull MRGSAvatarCallback callback) {
        MRGSLog.d("GoogleGamesSignIn#getUserAvatar not supported.");
        callback.onError(AuthErrors.apiError("GoogleGamesSignIn can't get user avatar."));
    }

    @Override
    public void login(@NonNull MRGSLoginCallback callback) {
        // Needs the activity that the SDK tracks as current. If there is none, the call fails with
        // the API_ERROR code before Play Games is touched.
        Activity activity = MRGService.getInstance().getCurrentActivity();
        if (activity == null) {
            callback.onError(AuthErrors.activityNotAttached());
            return;
        }
        login(activity, callback);
    }

    @Override
    public void login(@Nullable List<String> permissions, @NonNull MRGSLoginCallback callback) {
        // The permissions are ignored, because Play Games sign-in takes no scopes here.
        login(callback);
    }

    @Override
    public void login(@NonNull Activity activity, @Nullable List<String> permissions, @NonNull MRGSLoginCallback callback) {
        // The permissions are ignored here as well.
        login(activity, callback);
    }

    /** Not authenticated (no profile, or the user declined) ends as USER_CANCELED. */
    @Override
    public void login(@NonNull Activity activity, @NonNull MRGSLoginCallback callback) {
        MRGSLog.function();
        // The client is bound to the given activity, which any sign-in screen is shown over.
        GamesSignInClient signInClient = PlayGames.getGamesSignInClient(activity);
        signInClient.signIn().addOnCompleteListener(signIn -> {
            if (!signIn.isSuccessful() || !signIn.getResult().isAuthenticated()) {
                // A failed task gives API_ERROR with the exception's text, while a task that
                // succeeded without authentication gives USER_CANCELED.
                callback.onError(signIn.isSuccessful() ? AuthErrors.userCanceled() : AuthErrors.apiError(String.valueOf(signIn.getException())));
                return;
            }
            // false is the forceRefreshToken argument, so no new refresh token is requested. The
            // player fetch starts only after the auth code task has finished.
            signInClient.requestServerSideAccess(params.getClientId(), false).continueWithTask(code ->
                    PlayGames.getPlayersClient(activity).getCurrentPlayer().continueWith(current -> {
                        // If the auth code request failed, code.getResult() throws here. The
                        // chained task then fails, and the listener below reports API_ERROR. The
                        // same happens if the player fetch failed and current.getResult() throws.
                        MRGSAccessToken accessToken = AuthToken.builder(SOCIAL_ID).withAccessToken(code.getResult()).build();
                        Credentials credentials = new Credentials(SOCIAL_ID);
                        credentials.setAccessToken(accessToken);
                        credentials.setUser(toUser(current.getResult()));
                        credentials.setUserId(current.getResult().getPlayerId());
                        // Reached only after both results were read, so a failed login leaves the
                        // earlier session state as it was.
                        token = accessToken;
                        player = current.getResult();
                        return credentials;
                    })).addOnCompleteListener(result -> {
                if (!result.isSuccessful()) {
                    callback.onError(AuthErrors.apiError(String.valueOf(result.getException())));
                    return;
                }
                // The login event is sent only on success, before the game's callback runs.
                AuthEventSender.onLogin(SOCIAL_ID);
                callback.onSuccess(result.getResult());
            });
        });
    }

    /** Play Games has no sign-out: only this session's state goes. */
    @Override
    public void logout() {
        // After this, isLoggedIn is false and getAccessToken reports NOT_LOGGED_IN until the next
        // login succeeds.
        player = null;
        token = null;
    }

    @Override
    public void setOnExternalLogoutListener(@Nullable OnExternalLogoutListener listener) {
        // The listener is dropped, so it is never called.
        MRGSLog.d("GoogleGamesSignIn#setOnExternalLogoutListener not supported.");
    }

    @Nullable
    @Override
    public MRGSAchievements getAchievements() {
        // Builds a new wrapper on each call. Either part may be absent, and the player is absent
        // before login and after logout.
        return new GoogleSignInAchievements(Optional.ofNullable(GoogleSignIn.getLastSignedInAccount(context)), Optional.ofNullable(player));
    }

    @Nullable
    @Override
    public MRGSLeaderBoards getLeaderBoards() {
        MRGSLog.d("GoogleGamesSignIn#getLeaderBoards not supported.");
        // Always null, so callers must check for null.
        return null;
    }

    private static MRGSUser toUser(Player player) {
        // The player id becomes the user id, and the display name becomes the nickname.
        return AuthUser.builder(player.getPlayerId(), SOCIAL_ID).withNickName(player.getDisplayName()).build();
    }
}
