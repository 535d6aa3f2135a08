/*
 * Wraps a Play Games Achievement in the MRGSAchievement interface. Step counts and completion are
 * reported only for incremental achievements; every other achievement shows zero steps and counts
 * as all or nothing. The social id is a fixed string, and both image URIs are empty strings.
 */
package games.my.mrgs.authentication.google.signin.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.games.achievement.Achievement;

import games.my.mrgs.authentication.MRGSAchievements;

/**
 * Instances are created in the list loader from frozen buffer entries, so the wrapped object does
 * not depend on the released buffer.
 */
final class GoogleGamesAchievement implements MRGSAchievements.MRGSAchievement {

    private final Achievement achievement;

    GoogleGamesAchievement(Achievement achievement) {
        this.achievement = achievement;
    }

    @NonNull
    @Override
    public String getAchievementId() {
        return achievement.getAchievementId();
    }

    /**
     * Returns a fraction, not a percent. An unlocked non-incremental achievement gives 1, a locked
     * one gives 0, and an incremental one at 3 of 10 steps gives 0.3.
     */
    @Override
    public double getCompletionPercent() {
        if (!isIncremental()) {
            return getState() == Achievement.STATE_UNLOCKED ? 1 : 0;
        }

        // Without this guard, 0/0 in double arithmetic would return NaN instead of 0.
        if (getTotalSteps() == 0) {
            return 0;
        }

        return ((double) getCurrentSteps() / getTotalSteps());
    }

    @Override
    public int getCurrentSteps() {
        // Non-incremental achievements report 0 here, so getCompletionPercent never divides by a
        // step count that has no meaning.
        return isIncremental() ? achievement.getCurrentSteps() : 0;
    }

    @NonNull
    @Override
    public String getDescription() {
        return achievement.getDescription();
    }

    @NonNull
    @Override
    public String getName() {
        return achievement.getName();
    }

    @Nullable
    @Override
    public String getRevealedImageUri() {
        return "";
    }

    @Override
    public String getSocialId() {
        return "google_sign_in";
    }

    @Override
    public int getState() {
        return achievement.getState();
    }

    @Override
    public int getTotalSteps() {
        return isIncremental() ? achievement.getTotalSteps() : 0;
    }

    @Nullable
    @Override
    public String getUnlockedImageUri() {
        return "";
    }

    @Override
    public boolean isIncremental() {
        return achievement.getType() == Achievement.TYPE_INCREMENTAL;
    }
}
