package session;

import games.my.mrgs.Clock;

/**
 * Counts the seconds the app spends in the foreground. The queue's worker calls update() on every tick;
 * suspend calls pause(), and the next update() counts again from then.
 */
public final class SessionTimer {
    private static final SessionTimer INSTANCE = new SessionTimer();

    private long activeSeconds;
    private long lastUpdate = -1;
    private boolean paused;

    public static SessionTimer getInstance() {
        return INSTANCE;
    }

    public synchronized void update() {
        long now = Clock.now();
        if (!paused && lastUpdate >= 0) {
            activeSeconds += now - lastUpdate;
        }
        paused = false;
        lastUpdate = now;
    }

    public synchronized void pause() {
        update();
        paused = true;
    }
}
