/*
 * getInstance and init share one static instance, and both are synchronized on the class, so they
 * never hand out a half-built back end. Before init, getInstance creates the fake once through
 * reflection and keeps returning it. Each init call replaces the instance with a new back end, so
 * earlier references keep the old one. The fake is found by class name and is never referenced
 * directly.
 */
package games.my.mrgs.authentication.google.signin;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.authentication.MRGSAchievements;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSLeaderBoards;
import games.my.mrgs.authentication.google.signin.internal.GoogleGamesSignInImpl;
import games.my.mrgs.authentication.google.signin.internal.credentials.GoogleCredentialsImpl;

/**
 * The Google sign-in facade. Until init, getInstance answers with the placeholder that only logs; init with
 * SignInOptions.CREDENTIALS starts the Credential Manager back end, GAMES_SIGN_IN the Play Games one.
 */
public abstract class MRGSGoogleSignIn implements MRGSAuthentication {
    /**
     * Loaded by name at run time. newFake throws IllegalStateException if the class or its
     * no-argument constructor is missing.
     */
    private static final String FAKE = "games.my.mrgs.authentication.google.signin.internal.GoogleSignInFake";
    @Nullable
    private static volatile MRGSGoogleSignIn instance;

    @NonNull
    public static synchronized MRGSGoogleSignIn getInstance() {
        // Only fills an empty slot, so after init this keeps returning the back end that init
        // created.
        if (instance == null) {
            instance = newFake();
        }
        return instance;
    }

    @NonNull
    public static synchronized MRGSGoogleSignIn init(@NonNull Context context, @NonNull MRGSGoogleSignInParams params) {
        // Each back end gets the application context and params.copy() instead of the caller's
        // params. Any other SignInOptions value falls back to a new fake.
        instance = params.getSignInOptions() == MRGSGoogleSignInParams.SignInOptions.CREDENTIALS
                ? new GoogleCredentialsImpl(context.getApplicationContext(), params.copy())
                : params.getSignInOptions() == MRGSGoogleSignInParams.SignInOptions.GAMES_SIGN_IN
                ? new GoogleGamesSignInImpl(context.getApplicationContext(), params.copy()) : newFake();
        return instance;
    }

    private static MRGSGoogleSignIn newFake() {
        try {
            java.lang.reflect.Constructor<?> constructor = Class.forName(FAKE).getDeclaredConstructor();
            // The fake's constructor may be non-public, so access is opened before it is called.
            constructor.setAccessible(true);
            return (MRGSGoogleSignIn) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns null when a back end has no achievements.
     */
    @Nullable
    public abstract MRGSAchievements getAchievements();

    @Nullable
    public abstract MRGSLeaderBoards getLeaderBoards();
}
