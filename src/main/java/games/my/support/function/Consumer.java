package games.my.support.function;

/**
 * Receives one value (which may be null).
 */
public interface Consumer<T> {

    void accept(T value);
}
