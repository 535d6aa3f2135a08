package games.my.mrgs.internal;

/** Re-reads what can change while the app runs, before the queue sends. */
public interface Launcher {
    void refresh();
}
