package games.my.mrgs.support.internal.api;

/** A pending request whose callback can be dropped. */
public interface Disposable {
    void dispose();
}
