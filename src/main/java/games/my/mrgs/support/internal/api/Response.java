package games.my.mrgs.support.internal.api;

import androidx.annotation.Nullable;

/** A parsed support answer; data is null when the answer held none. */
public final class Response<T> {
    @Nullable
    private final T data;

    private Response(@Nullable T data) {
        this.data = data;
    }

    public static <T> Response<T> success(@Nullable T data) {
        return new Response<>(data);
    }

    @Nullable
    public T getData() {
        return data;
    }
}
