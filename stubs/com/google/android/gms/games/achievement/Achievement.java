// Stand-in for Google Play Games services (play-services-games, not served here): one achievement as the player stands with it.
package com.google.android.gms.games.achievement;

public interface Achievement {
    int STATE_UNLOCKED = 0;
    int STATE_REVEALED = 1;
    int STATE_HIDDEN = 2;
    int TYPE_STANDARD = 0;
    int TYPE_INCREMENTAL = 1;

    String getAchievementId();

    String getName();

    String getDescription();

    int getState();

    int getType();

    /** Incremental achievements only. */
    int getCurrentSteps();

    /** Incremental achievements only. */
    int getTotalSteps();

    /** A copy that outlives its buffer; the stand-in's achievements are already copies. */
    default Achievement freeze() {
        return this;
    }
}
