// Stand-in for Google Play Games services (play-services-games, not served here): the service's side, the device's Play Games profile and the game's achievements with each player's
// progress, as the Play Console and the Play Games app would keep them. Not part of the library's surface.
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PlayGamesService {
    /**
     * Definitions and progress live only in these static maps, so they last only while the process
     * runs, whereas Play Games keeps each player's progress on its servers.
     */
    private static final Map<String, Definition> DEFINED = new LinkedHashMap<>();
    private static final Map<String, Progress> PROGRESS = new LinkedHashMap<>();
    private static Player devicePlayer;

    private PlayGamesService() {
    }

    private static final class Definition {
        final String id;
        final String name;
        final String description;
        final int totalSteps;
        final boolean hidden;

        Definition(String id, String name, String description, int totalSteps, boolean hidden) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.totalSteps = totalSteps;
            this.hidden = hidden;
        }
    }

    private static final class Progress {
        int state;
        int steps;
    }

    /** The player signed in to Play Games on the device; null: none, so a sign-in isn't authenticated. */
    public static synchronized void setDevicePlayer(String playerId, String displayName) {
        devicePlayer = playerId == null ? null : new Player() {
            @Override
            public String getPlayerId() {
                return playerId;
            }

            @Override
            public String getDisplayName() {
                return displayName;
            }
        };
    }

    static synchronized Player devicePlayer() {
        return devicePlayer;
    }

    /** An achievement the game defines; totalSteps 0 makes it a standard (one-step) one. */
    public static synchronized void define(String id, String name, String description, int totalSteps, boolean hidden) {
        DEFINED.put(id, new Definition(id, name, description, totalSteps, hidden));
    }

    static synchronized List<Achievement> load(Player player) {
        List<Achievement> result = new ArrayList<>();
        for (Definition d : DEFINED.values()) {
            Progress p = progress(player, d);
            result.add(snapshot(d, p.state, p.steps));
        }
        return result;
    }

    /** Reveals a hidden achievement. */
    static synchronized void reveal(Player player, String id) {
        Progress p = progress(player, find(id));
        if (p.state == Achievement.STATE_HIDDEN) {
            p.state = Achievement.STATE_REVEALED;
        }
    }

    /** True when this call unlocked it. */
    static synchronized boolean unlock(Player player, String id) {
        Definition d = find(id);
        Progress p = progress(player, d);
        boolean newly = p.state != Achievement.STATE_UNLOCKED;
        p.state = Achievement.STATE_UNLOCKED;
        p.steps = d.totalSteps;
        return newly;
    }

    /** Steps only grow, up to the total, which unlocks it; true when this call unlocked it. */
    static synchronized boolean setSteps(Player player, String id, int steps) {
        Definition d = find(id);
        if (d.totalSteps == 0) {
            throw new IllegalStateException("Achievement " + id + " is not incremental");
        }
        if (steps < 0) {
            throw new IllegalArgumentException("steps must be >= 0");
        }
        Progress p = progress(player, d);
        p.steps = Math.min(d.totalSteps, Math.max(p.steps, steps));
        if (p.steps == d.totalSteps && p.state != Achievement.STATE_UNLOCKED) {
            p.state = Achievement.STATE_UNLOCKED;
            return true;
        }
        if (p.state == Achievement.STATE_HIDDEN && p.steps > 0) {
            p.state = Achievement.STATE_REVEALED;
        }
        return false;
    }

    static synchronized int steps(Player player, String id) {
        return progress(player, find(id)).steps;
    }

    private static Definition find(String id) {
        Definition d = DEFINED.get(id);
        if (d == null) {
            throw new IllegalArgumentException("No achievement " + id);
        }
        return d;
    }

    private static Progress progress(Player player, Definition d) {
        Progress p = PROGRESS.get(player.getPlayerId() + "/" + d.id);
        if (p == null) {
            p = new Progress();
            p.state = d.hidden ? Achievement.STATE_HIDDEN : Achievement.STATE_REVEALED;
            PROGRESS.put(player.getPlayerId() + "/" + d.id, p);
        }
        return p;
    }

    private static Achievement snapshot(Definition d, int state, int steps) {
        return new Achievement() {
            @Override
            public String getAchievementId() {
                return d.id;
            }

            @Override
            public String getName() {
                return d.name;
            }

            @Override
            public String getDescription() {
                return d.description;
            }

            @Override
            public int getState() {
                return state;
            }

            @Override
            public int getType() {
                return d.totalSteps > 0 ? TYPE_INCREMENTAL : TYPE_STANDARD;
            }

            @Override
            public int getCurrentSteps() {
                return steps;
            }

            @Override
            public int getTotalSteps() {
                return d.totalSteps;
            }
        };
    }
}
