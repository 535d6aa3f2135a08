/*
 * The one-result counterpart: a Single yields one value or one error per subscribe. Operators go
 * through transform, which wraps the downstream in a OnceObserver and turns exceptions from the
 * operator's lambdas into onError. flatMap and subscribeOn start a later inner subscription and
 * park it in the OnceObserver, so disposing the outer handle reaches it even when it starts
 * afterwards.
 */
package ru.rustore.sdk.reactive.single

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import ru.rustore.sdk.reactive.core.Dispatcher
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.core.FlagDisposable

public interface SingleObserver<T> {
    public fun onSuccess(item: T)
    public fun onError(e: Throwable)
}

/**
 * One value or one error, computed anew for each subscriber.
 */
public fun interface Single<T> {
    public fun subscribe(observer: SingleObserver<T>): Disposable

    public companion object {
        /** Calls the producer on subscribe; what it throws becomes the error. */
        public fun <T> from(producer: () -> T): Single<T> = Single { observer ->
            val handle = FlagDisposable()
            // The producer runs synchronously inside subscribe, on the subscribing thread; behind
            // subscribeOn(Dispatchers.io) that is an io thread.
            val result = runCatching(producer)
            if (!handle.isDisposed()) result.fold(observer::onSuccess, observer::onError)
            handle
        }
    }
}

/** Passes on one result at most, and none after dispose. */
private class OnceObserver<T>(private val downstream: SingleObserver<T>) : SingleObserver<T> {
    val handle = FlagDisposable()
    /**
     * Atomics because a result and a dispose may come from different threads.
     */
    private val done = AtomicBoolean(false)
    private val inner = AtomicReference<Disposable?>(null)

    /**
     * If dispose came first, the inner subscription is ended as soon as it is set; getAndSet(null)
     * ensures setInner and disposeInner never both dispose it.
     */
    fun setInner(d: Disposable) {
        inner.set(d)
        if (handle.isDisposed()) inner.getAndSet(null)?.dispose()
    }

    fun disposeInner() {
        inner.getAndSet(null)?.dispose()
    }

    override fun onSuccess(item: T) {
        // compareAndSet lets only the first result through: after an error, a late success is
        // dropped.
        if (!handle.isDisposed() && done.compareAndSet(false, true)) downstream.onSuccess(item)
    }

    override fun onError(e: Throwable) {
        if (!handle.isDisposed() && done.compareAndSet(false, true)) downstream.onError(e)
    }
}

private fun <T, R> Single<T>.transform(onValue: (T, SingleObserver<R>) -> Unit, onFailure: (Throwable, SingleObserver<R>) -> Unit): Single<R> =
    Single { observer ->
        val once = OnceObserver(observer)
        val upstream = subscribe(object : SingleObserver<T> {
            override fun onSuccess(item: T) = try {
                onValue(item, once)
            } catch (e: Throwable) {
                once.onError(e)
            }
            override fun onError(e: Throwable) = try {
                onFailure(e, once)
            } catch (t: Throwable) {
                once.onError(t)
            }
        })
        // Order: silence results, end any inner subscription, then the source.
        FlagDisposable {
            once.handle.dispose()
            once.disposeInner()
            upstream.dispose()
        }
    }

public fun <T, R> Single<T>.map(mapper: (T) -> R): Single<R> =
    transform({ value, down -> down.onSuccess(mapper(value)) }, { e, down -> down.onError(e) })

/**
 * The cast holds because transform always passes its OnceObserver as down; the inner Single then
 * reports straight into it.
 */
public fun <T, R> Single<T>.flatMap(mapper: (T) -> Single<R>): Single<R> =
    transform({ value, down -> (down as OnceObserver<R>).setInner(mapper(value).subscribe(down)) }, { e, down -> down.onError(e) })

public fun <T> Single<T>.doOnSuccess(action: (T) -> Unit): Single<T> =
    transform({ value, down -> action(value); down.onSuccess(value) }, { e, down -> down.onError(e) })

/**
 * If the mapper throws, its own exception goes downstream through transform's catch.
 */
public fun <T> Single<T>.mapError(mapper: (Throwable) -> Throwable): Single<T> =
    transform({ value, down -> down.onSuccess(value) }, { e, down -> down.onError(mapper(e)) })

/** Subscribes to the upstream on the dispatcher's thread. */
public fun <T> Single<T>.subscribeOn(dispatcher: Dispatcher): Single<T> = Single { observer ->
    val once = OnceObserver(observer)
    // Subscribes to the source on the dispatcher and keeps the returned handle as inner, which a
    // dispose reaches whenever it arrives.
    dispatcher.execute { if (!once.handle.isDisposed()) once.setInner(subscribe(once)) }
    FlagDisposable {
        once.handle.dispose()
        once.disposeInner()
    }
}

/** Delivers the result on the dispatcher's thread. */
public fun <T> Single<T>.observeOn(dispatcher: Dispatcher): Single<T> =
    transform({ value, down -> dispatcher.execute { down.onSuccess(value) } }, { e, down -> dispatcher.execute { down.onError(e) } })

/**
 * Starts the chain now; the returned handle silences the callbacks, then ends the upstream.
 */
public fun <T> Single<T>.subscribe(onSuccess: (T) -> Unit = {}, onError: (Throwable) -> Unit = {}): Disposable {
    val once = OnceObserver(object : SingleObserver<T> {
        override fun onSuccess(item: T) = onSuccess(item)
        override fun onError(e: Throwable) = onError(e)
    })
    val upstream = subscribe(once)
    return FlagDisposable {
        once.handle.dispose()
        upstream.dispose()
    }
}
