/*
 * Defines how the game works with one back end's achievements: getting the list, showing the back
 * end's own achievements screen, and unlocking, incrementing, revealing or setting steps. Every
 * action comes in two overloads, one taking an MRGSAchievement and one taking the achievement's id
 * string. Results arrive through three callback types, one each for the list, the screen and
 * single achievement actions.
 */
package games.my.mrgs.authentication;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSError;

import java.util.List;

/** A back end's achievements; the Google back ends hand theirs out through getAchievements. */
public interface MRGSAchievements {
    /** One achievement as the signed-in player stands with it. */
    interface MRGSAchievement {
        @NonNull
        String getAchievementId();

        /** 0 to 1. */
        double getCompletionPercent();

        /**
         * The steps counts go with incremental achievements (see isIncremental).
         */
        int getCurrentSteps();

        @NonNull
        String getDescription();

        @NonNull
        String getName();

        @Nullable
        String getRevealedImageUri();

        String getSocialId();

        /**
         * A raw int, defined by the back end that produced the achievement.
         */
        int getState();

        int getTotalSteps();

        @Nullable
        String getUnlockedImageUri();

        boolean isIncremental();
    }

    /**
     * Gets the whole list on success, or one error.
     */
    interface MRGSAchievementListCallback {
        void onSuccess(@NonNull List<MRGSAchievement> achievements);

        void onError(@NonNull MRGSError error);
    }

    interface MRGSShowAchievementsCallback {
        void onSuccess();

        void onError(@NonNull MRGSError error);
    }

    /**
     * The achievement id comes back on both success and error, so a caller with several requests
     * running can tell which one finished.
     */
    interface MRGSAchievementCallback {
        void onSuccess(@NonNull String achievementId);

        void onError(@NonNull String achievementId, @NonNull MRGSError error);
    }

    /**
     * forceReload is passed to the back end, which decides whether a cached list may be used.
     */
    void getList(boolean forceReload, @NonNull MRGSAchievementListCallback callback);

    void showAll(@NonNull MRGSShowAchievementsCallback callback);

    void unlock(@NonNull MRGSAchievement achievement, @NonNull MRGSAchievementCallback callback);

    void unlock(@NonNull String achievementId, @NonNull MRGSAchievementCallback callback);

    void increment(@NonNull MRGSAchievement achievement, int steps, @NonNull MRGSAchievementCallback callback);

    void increment(@NonNull String achievementId, int steps, @NonNull MRGSAchievementCallback callback);

    void reveal(@NonNull MRGSAchievement achievement, @NonNull MRGSAchievementCallback callback);

    void reveal(@NonNull String achievementId, @NonNull MRGSAchievementCallback callback);

    void setSteps(@NonNull MRGSAchievement achievement, int steps, @NonNull MRGSAchievementCallback callback);

    void setSteps(@NonNull String achievementId, int steps, @NonNull MRGSAchievementCallback callback);
}
