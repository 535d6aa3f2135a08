package games.my.support.provider;

import androidx.annotation.NonNull;

import games.my.support.MGException;
import games.my.support.function.Consumer;

/**
 * Supplies a value on request: {@link #onRequested} answers through the callback, with null when it has none.
 */
public interface MGProvider<T> {

    void onError(@NonNull MGException error);

    void onRequested(@NonNull Consumer<T> callback);
}
