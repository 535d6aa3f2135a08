package games.my.mrgs.support.internal.api;

import androidx.annotation.NonNull;

/** The answer of a support request: a parsed response or the failure that stopped it. */
public interface Callback<T> {
    void onFailure(@NonNull Throwable e);

    void onResponse(@NonNull Response<T> response);
}
