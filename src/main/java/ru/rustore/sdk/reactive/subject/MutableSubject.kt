package ru.rustore.sdk.reactive.subject

import java.util.concurrent.CopyOnWriteArrayList
import ru.rustore.sdk.reactive.core.FlagDisposable
import ru.rustore.sdk.reactive.observable.Observable
import ru.rustore.sdk.reactive.observable.ObservableObserver

/**
 * Passes each emitted value to the observers present at that moment; it keeps no value.
 */
public class MutableSubject<T> {
    private val observers = CopyOnWriteArrayList<ObservableObserver<T>>()

    public fun emit(value: T) {
        observers.forEach { it.onNext(value) }
    }

    public fun observe(): Observable<T> = Observable { observer ->
        observers.add(observer)
        FlagDisposable { observers.remove(observer) }
    }
}
