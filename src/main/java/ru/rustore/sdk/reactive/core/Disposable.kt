package ru.rustore.sdk.reactive.core

/**
 * A subscription that can be ended; after dispose no more values reach its observer.
 */
public interface Disposable {
    public fun dispose()
    public fun isDisposed(): Boolean
}

/** The plain Disposable: a flag, plus an optional upstream to end with it. */
internal class FlagDisposable(private val onDispose: () -> Unit = {}) : Disposable {
    @Volatile
    private var disposed = false

    override fun dispose() {
        if (disposed) return
        disposed = true
        onDispose()
    }

    override fun isDisposed(): Boolean = disposed
}
