package games.my.mrgs.internal.store;

import async.Continuation;

/**
 * Both calls take a continuation and return Object, so results are untyped.
 */
public interface StoreGateway {
    StoreId getId();

    String getStoreName();

    Object fetch(Continuation $completion);

    Object restore(Continuation $completion);
}
