package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;

/** Gathers one result from the store and hands it to a callback once. */
public interface Collector<T> {
    interface ResultCallback<T> {
        void onSuccess(@NonNull T result);

        void onFailed(@NonNull MRGSError error);
    }

    void collect(@NonNull ResultCallback<T> callback);
}
