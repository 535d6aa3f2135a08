// Stand-in for Google Play Games services (play-services-games, not served here): a player's achievements. Calls without "Immediate" don't wait for the service.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Callable;

public final class AchievementsClient {
    private final Player player;

    AchievementsClient(Player player) {
        this.player = player;
    }

    /**
     * Ignores forceReload and never marks data stale; Play Games may answer from its cache when it
     * is false.
     */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        return call(() -> new AnnotatedData<>(new AchievementBuffer(PlayGamesService.load(player)), false));
    }

    /** The Play Games achievements screen. */
    public Task<Intent> getAchievementsIntent() {
        return call(() -> new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS")
                .putExtra("com.google.android.gms.games.PLAYER_ID", player.getPlayerId()));
    }

    public void unlock(String id) {
        call(() -> PlayGamesService.unlock(player, id));
    }

    public void increment(String id, int numSteps) {
        call(() -> PlayGamesService.setSteps(player, id, PlayGamesService.steps(player, id) + numSteps));
    }

    public Task<Void> revealImmediate(String id) {
        return call(() -> {
            PlayGamesService.reveal(player, id);
            return null;
        });
    }

    public Task<Boolean> setStepsImmediate(String id, int numSteps) {
        return call(() -> PlayGamesService.setSteps(player, id, numSteps));
    }

    /**
     * Finishes the work on the calling thread before returning, unlike Play Games.
     */
    private <T> Task<T> call(Callable<T> work) {
        if (player == null) {
            return Tasks.forException(new IllegalStateException("Not signed in to Play Games"));
        }
        try {
            return Tasks.forResult(work.call());
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
