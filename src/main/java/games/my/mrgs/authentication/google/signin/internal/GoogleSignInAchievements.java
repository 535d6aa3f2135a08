/*
 * Implements MRGSAchievements on top of the Play Games achievements client. Every operation first
 * checks that either a Google account or a Play Games player is present, then checks that an
 * activity is currently attached, and reports the problem through the callback if a check fails.
 * The client is built per call from that activity. Operations taking an achievement object take
 * its id and run the id-based version. Reveal, set-steps, list and show-all report their result
 * only after the client task completes; increment and unlock report success as soon as the call is
 * issued.
 */
package games.my.mrgs.authentication.google.signin.internal;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.safedk.android.utils.Logger;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.authentication.MRGSAchievements;
import games.my.mrgs.authentication.internal.AuthErrors;
import games.my.mrgs.utils.optional.Optional;

import java.util.ArrayList;
import java.util.List;

import validation.Preconditions;

final class GoogleSignInAchievements implements MRGSAchievements {

    /**
     * Request code passed to startActivityForResult when the achievements screen is opened.
     */
    private static final int RC_ACHIEVEMENT_UI = 9003;

    /**
     * When present, this account decides which client factory is used; the player is consulted
     * only by the login check.
     */
    @NonNull
    private final Optional<GoogleSignInAccount> signInAccount;
    private final Optional<Player> playerAccount;

    GoogleSignInAchievements(@NonNull Optional<GoogleSignInAccount> signInAccount, @NonNull Optional<Player> playerAccount) {
        this.signInAccount = signInAccount;
        this.playerAccount = playerAccount;
    }

    /**
     * Example: with an account present, the client is bound to that account; with no account but a
     * player present, the account-less PlayGames client for the activity is used.
     */
    private AchievementsClient getAchievementsClient(Activity activity) {
        return signInAccount.isPresent() ? Games.getAchievementsClient(activity, signInAccount.get()) : PlayGames.getAchievementsClient(activity);
    }

    /**
     * Being logged in means having an account, a player, or both.
     */
    private boolean isNotLoggedIn() {
        return !signInAccount.isPresent() && !playerAccount.isPresent();
    }

    @Override
    public void getList(boolean forceReload, @NonNull MRGSAchievementListCallback callback) {
        MRGSLog.function();

        Preconditions.checkNotNull(callback, "MRGSShowAchievementsCallback cannot be null");

        if (isNotLoggedIn()) {
            callback.onError(AuthErrors.notLoggedIn());
            return;
        }

        Activity currentActivity = MRGService.getInstance().getCurrentActivity();
        if (currentActivity == null) {
            callback.onError(AuthErrors.activityNotAttached());
            return;
        }

        // forceReload is passed straight to the client's load; the result arrives asynchronously
        // on the complete listener.
        getAchievementsClient(currentActivity)
                .load(forceReload)
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        callback.onError(AuthErrors.apiError("Couldn't get achievements."));
                        return;
                    }

                    // The task result is an annotated-data wrapper; get() unwraps the buffer it
                    // holds, which can be null.
                    AchievementBuffer buffer = task.getResult().get();
                    if (buffer == null) {
                        callback.onError(AuthErrors.apiError("AchievementBuffer is null."));
                        return;
                    }

                    final List<MRGSAchievement> achievements = new ArrayList<>(buffer.getCount());
                    for (int i = 0; i < buffer.getCount(); i++) {
                        // freeze() makes a copy that stays valid after the buffer is released
                        // below; a bare buffer entry would not.
                        Achievement achievement = buffer.get(i).freeze();
                        achievements.add(new GoogleGamesAchievement(achievement));
                    }
                    // Releases the buffer only after every entry has been frozen; it is not
                    // released on the early-return paths above.
                    buffer.release();

                    callback.onSuccess(achievements);
                });
    }

    @Override
    public void increment(@NonNull MRGSAchievement achievement, int steps, @NonNull MRGSAchievementCallback callback) {
        MRGSLog.function();

        // Null checks and the login and activity checks happen in the id overload.
        increment(achievement.getAchievementId(), steps, callback);
    }

    @Override
    public void reveal(@NonNull MRGSAchievement achievement, @NonNull MRGSAchievementCallback callback) {
        MRGSLog.function();

        reveal(achievement.getAchievementId(), callback);
    }

    @Override
    public void setSteps(@NonNull MRGSAchievement achievement, int steps, @NonNull MRGSAchievementCallback callback) {
        MRGSLog.function();

        setSteps(achievement.getAchievementId(), steps, callback);
    }

    @Override
    public void showAll(@NonNull MRGSShowAchievementsCallback callback) {
        MRGSLog.function();

        Preconditions.checkNotNull(callback, "MRGSShowAchievementsCallback cannot be null");
        if (isNotLoggedIn()) {
            callback.onError(AuthErrors.notLoggedIn());
            return;
        }

        Activity currentActivity = MRGService.getInstance().getCurrentActivity();
        if (currentActivity == null) {
            callback.onError(AuthErrors.activityNotAttached());
            return;
        }

        // Success fires after the intent is handed to safeStartActivityForResult, which returns
        // without starting anything when the intent is null, so onSuccess is still called in that
        // case.
        getAchievementsClient(currentActivity)
                .getAchievementsIntent()
                .addOnSuccessListener(intent -> {
                    safeStartActivityForResult(currentActivity, intent, RC_ACHIEVEMENT_UI);
                    callback.onSuccess();
                })
                .addOnFailureListener(e -> callback.onError(AuthErrors.apiError("GoogleGamesAchievements showAll error: " + e.getMessage())));
    }

    @Override
    public void unlock(@NonNull MRGSAchievement achievement, @NonNull MRGSAchievementCallback callback) {
        MRGSLog.function();

        unlock(achievement.getAchievementId(), callback);
    }

    @Override
    public void increment(@NonNull String achievementId, int steps, @NonNull MRGSAchievementCallback callback) {
        MRGSLog.function();

        Preconditions.checkNotNull(achievementId, "achievementId cannot be null.");
        Preconditions.checkNotNull(callback, "MRGSAchievementCallback cannot be null.");
        if (isNotLoggedIn()) {
            callback.onError(achievementId, AuthErrors.notLoggedIn());
            return;
        }

        Activity currentActivity = MRGService.getInstance().getCurrentActivity();
        if (currentActivity == null) {
            callback.onError(achievementId, AuthErrors.activityNotAttached());
            return;
        }

        // The increment is issued without waiting for its result, so onSuccess fires even if the
        // increment later fails on the service side.
        getAchievementsClient(currentActivity).increment(achievementId, steps);
        callback.onSuccess(achievementId);
    }

    @Override
    public void reveal(@NonNull String achievementId, @NonNull MRGSAchievementCallback callback) {
        MRGSLog.function();

        Preconditions.checkNotNull(achievementId, "achievementId cannot be null.");
        Preconditions.checkNotNull(callback, "MRGSAchievementCallback cannot be null.");
        if (isNotLoggedIn()) {
            callback.onError(achievementId, AuthErrors.notLoggedIn());
            return;
        }

        Activity currentActivity = MRGService.getInstance().getCurrentActivity();
        if (currentActivity == null) {
            callback.onError(achievementId, AuthErrors.activityNotAttached());
            return;
        }

        // Uses the immediate variant, which returns a task, so the callback reflects the real
        // outcome.
        getAchievementsClient(currentActivity).revealImmediate(achievementId)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        callback.onSuccess(achievementId);
                        return;
                    }

                    callback.onError(achievementId, AuthErrors.apiError("Can not reveal achievement"));
                });
    }

    @Override
    public void setSteps(@NonNull String achievementId, int steps, @NonNull MRGSAchievementCallback callback) {
        MRGSLog.function();

        Preconditions.checkNotNull(achievementId, "achievementId cannot be null.");
        Preconditions.checkNotNull(callback, "MRGSAchievementCallback cannot be null.");
        if (isNotLoggedIn()) {
            callback.onError(achievementId, AuthErrors.notLoggedIn());
            return;
        }

        Activity currentActivity = MRGService.getInstance().getCurrentActivity();
        if (currentActivity == null) {
            callback.onError(achievementId, AuthErrors.activityNotAttached());
            return;
        }

        // Like reveal, this waits for the task; a failed update reaches the callback as an API
        // error carrying this id.
        getAchievementsClient(currentActivity)
                .setStepsImmediate(achievementId, steps)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        callback.onSuccess(achievementId);
                        return;
                    }

                    callback.onError(achievementId, AuthErrors.apiError("Couldn't set achievement step."));
                });
    }

    @Override
    public void unlock(@NonNull String achievementId, @NonNull MRGSAchievementCallback callback) {
        MRGSLog.function();

        Preconditions.checkNotNull(achievementId, "achievementId cannot be null.");
        Preconditions.checkNotNull(callback, "MRGSAchievementCallback cannot be null.");
        if (isNotLoggedIn()) {
            callback.onError(achievementId, AuthErrors.notLoggedIn());
            return;
        }

        Activity currentActivity = MRGService.getInstance().getCurrentActivity();
        if (currentActivity == null) {
            callback.onError(achievementId, AuthErrors.activityNotAttached());
            return;
        }

        // Like increment, this does not wait for the result: success is reported as soon as the
        // unlock call is issued.
        getAchievementsClient(currentActivity).unlock(achievementId);
        callback.onSuccess(achievementId);
    }

    // Logs the call and skips it when there is no intent to start.
    public static void safeStartActivityForResult(Activity activity, Intent intent, int requestCode) {
        // The fixed trace line is logged before the null check, so it appears even for calls that
        // start nothing.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
