package ru.rustore.sdk.reactive.subject

import java.util.concurrent.CopyOnWriteArrayList
import ru.rustore.sdk.reactive.core.FlagDisposable
import ru.rustore.sdk.reactive.observable.Observable
import ru.rustore.sdk.reactive.observable.ObservableObserver

/** A read-only view of a state: its current value and the stream of its values. */
public interface StateSubject<T> {
    public val value: T
    public fun observe(): Observable<T>
}

/**
 * Holds one value; each observer gets the current value at once and then every new one.
 */
public class MutableStateSubject<T>(initial: T) : StateSubject<T> {
    private val observers = CopyOnWriteArrayList<ObservableObserver<T>>()

    @Volatile
    override var value: T = initial
        set(newValue) {
            field = newValue
            observers.forEach { it.onNext(newValue) }
        }

    public fun emit(newValue: T) {
        value = newValue
    }

    override fun observe(): Observable<T> = Observable { observer ->
        observers.add(observer)
        observer.onNext(value)
        FlagDisposable { observers.remove(observer) }
    }
}

public fun <T> MutableStateSubject<T>.asSubject(): StateSubject<T> = this
