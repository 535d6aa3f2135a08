/*
 * A small push-stream library: an Observable starts anew on each subscribe, operators wrap the
 * downstream observer, and the terminal subscribe wraps plain callbacks. Disposal travels
 * upstream, since each operator's FlagDisposable ends the handle it got from its source, while
 * SafeObserver lets through at most one terminal event and nothing after dispose.
 */
package ru.rustore.sdk.reactive.observable

import ru.rustore.sdk.reactive.core.Dispatcher
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.core.FlagDisposable

public interface ObservableObserver<T> {
    public fun onNext(item: T)
    public fun onError(e: Throwable)
    public fun onComplete()
}

/**
 * A stream of values: each subscribe starts it anew for that observer and returns the handle that
 * ends it.
 */
public fun interface Observable<T> {
    public fun subscribe(observer: ObservableObserver<T>): Disposable
}

/** Drops every call after the observer ended or was disposed. */
internal class SafeObserver<T>(private val downstream: ObservableObserver<T>) : ObservableObserver<T> {
    val disposable = FlagDisposable()
    private var done = false

    override fun onNext(item: T) {
        if (!done && !disposable.isDisposed()) downstream.onNext(item)
    }

    override fun onError(e: Throwable) {
        if (done || disposable.isDisposed()) return
        done = true
        downstream.onError(e)
    }

    override fun onComplete() {
        if (done || disposable.isDisposed()) return
        done = true
        downstream.onComplete()
    }
}

/**
 * Lazy: nothing subscribes until the result does, and each subscription wraps a fresh downstream.
 */
private fun <T, R> Observable<T>.lift(operator: (ObservableObserver<R>) -> ObservableObserver<T>): Observable<R> =
    Observable { observer -> subscribe(operator(observer)) }

public fun <T, R> Observable<T>.map(mapper: (T) -> R): Observable<R> = lift { down ->
    object : ObservableObserver<T> {
        override fun onNext(item: T) {
            // A throwing mapper is reported downstream as onError and its item is dropped.
            val mapped = try {
                mapper(item)
            } catch (e: Throwable) {
                down.onError(e)
                return
            }
            down.onNext(mapped)
        }
        override fun onError(e: Throwable) = down.onError(e)
        override fun onComplete() = down.onComplete()
    }
}

/** Emits the first value, then completes and ends the upstream. */
public fun <T> Observable<T>.takeFirst(): Observable<T> = Observable { observer ->
    val safe = SafeObserver(observer)
    // A one-slot array because the handle's action needs the upstream disposable, which subscribe
    // returns only later.
    val upstream = arrayOfNulls<Disposable>(1)
    val handle = FlagDisposable { upstream[0]?.dispose() }
    upstream[0] = subscribe(object : ObservableObserver<T> {
        override fun onNext(item: T) {
            // Guards a source that keeps emitting after the first value, so only that value
            // passes.
            if (handle.isDisposed()) return
            safe.onNext(item)
            safe.onComplete()
            handle.dispose()
        }
        override fun onError(e: Throwable) = safe.onError(e)
        override fun onComplete() = safe.onComplete()
    })
    // When the first value arrives during subscribe, upstream[0] was still null as the handle was
    // disposed, so the upstream is ended here instead.
    if (handle.isDisposed()) upstream[0]?.dispose()
    handle
}

/** Subscribes to the upstream on the dispatcher's thread. */
public fun <T> Observable<T>.subscribeOn(dispatcher: Dispatcher): Observable<T> = Observable { observer ->
    val safe = SafeObserver(observer)
    val upstream = arrayOfNulls<Disposable>(1)
    val handle = FlagDisposable { upstream[0]?.dispose() }
    dispatcher.execute {
        // The handle may be disposed before the dispatcher runs this block, and then nothing
        // subscribes; if it is disposed during subscribe, the new upstream is ended at once.
        if (!handle.isDisposed()) upstream[0] = subscribe(safe).also { if (handle.isDisposed()) it.dispose() }
    }
    handle
}

public fun <T> Observable<T>.subscribe(
    onError: (Throwable) -> Unit = {},
    onComplete: () -> Unit = {},
    onNext: (T) -> Unit = {},
): Disposable {
    // Parameter order is onError, onComplete, onNext, so a trailing lambda becomes onNext.
    val safe = SafeObserver(object : ObservableObserver<T> {
        override fun onNext(item: T) = onNext(item)
        override fun onError(e: Throwable) = onError(e)
        override fun onComplete() = onComplete()
    })
    val upstream = subscribe(safe)
    // Silences the callbacks first, then ends the upstream.
    return FlagDisposable {
        safe.disposable.dispose()
        upstream.dispose()
    }
}
