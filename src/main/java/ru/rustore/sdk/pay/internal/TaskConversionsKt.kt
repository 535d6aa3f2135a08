/*
 * Bridges reactive Single and Observable sources to Task. Each function subscribes immediately,
 * routes the first value or error into the task and disposes the subscription when the task
 * completes.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.core.tasks.Task
import ru.rustore.sdk.reactive.observable.Observable
import ru.rustore.sdk.reactive.observable.subscribe
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.subscribe

/**
 * Преобразование [Single] в [Task]
 */
fun <T> Single<T>.singleToTask(): Task<T> {
    val (task, resultProvider) = Task.create<T>()
    val disposable =
        subscribe(onError = resultProvider::setTaskErrorResult, onSuccess = resultProvider::setTaskSuccessResult)
    // Completion of the task, by success or error, ends the subscription.
    task.addOnCompletionListener { disposable.dispose() }
    return task
}

/**
 * Преобразование [Observable] в [Task]
 */
fun <T> Observable<T>.observableToTask(): Task<T> {
    val (task, resultProvider) = Task.create<T>()
    // The first onNext sets the task result. A completion that arrives before any value fails the
    // task with IllegalStateException instead of leaving it pending.
    val disposable =
        subscribe(
            onError = resultProvider::setTaskErrorResult,
            onComplete = {
                resultProvider.setTaskErrorResult(IllegalStateException("onComplete() called before value was received"))
            },
            onNext = resultProvider::setTaskSuccessResult,
        )
    task.addOnCompletionListener { disposable.dispose() }
    return task
}
