/*
 * Store backend contract with an id, a name and two Kotlin suspend operations.
 */
package games.my.mrgs.internal.store;

import kotlin.coroutines.Continuation;

public interface StoreGateway {
    StoreId getId();

    String getStoreName();

    Object fetch(Continuation<? super Boolean> $completion);

    Object restore(Continuation<? super String> $completion);
}
