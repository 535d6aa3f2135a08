package ru.rustore.sdk.core.tasks

import java.util.concurrent.Executor

/**
 * A result that arrives later: it completes once, with a value, an error or a cancellation, and
 * then tells every listener, including those added after completion.
 */
public class Task<R> private constructor() {

    private val lock = Any()
    private var completed = false
    private var value: R? = null
    private var error: Throwable? = null
    private val listeners = mutableListOf<(Throwable?) -> Unit>()

    /** Completes the task that created it; only the first result counts. */
    public inner class TaskResultProvider {
        public fun setTaskSuccessResult(result: R) {
            complete(result, null)
        }

        public fun setTaskErrorResult(throwable: Throwable) {
            complete(null, throwable)
        }
    }

    public fun cancel() {
        complete(null, TaskCancellationException())
    }

    public fun addOnCompletionListener(listener: (Throwable?) -> Unit): Task<R> =
        addOnCompletionListener(Executor(Runnable::run), listener)

    public fun addOnCompletionListener(executor: Executor, listener: (Throwable?) -> Unit): Task<R> {
        val wrapped: (Throwable?) -> Unit = { cause -> executor.execute { listener(cause) } }
        val done = synchronized(lock) {
            if (!completed) listeners.add(wrapped)
            completed
        }
        if (done) wrapped(error)
        return this
    }

    public fun addOnSuccessListener(listener: (R) -> Unit): Task<R> =
        addOnCompletionListener { cause -> if (cause == null) @Suppress("UNCHECKED_CAST") listener(value as R) }

    public fun addOnFailureListener(listener: (Throwable) -> Unit): Task<R> =
        addOnCompletionListener { cause -> if (cause != null) listener(cause) }

    private fun complete(result: R?, throwable: Throwable?) {
        val toNotify = synchronized(lock) {
            if (completed) return
            completed = true
            value = result
            error = throwable
            listeners.toList().also { listeners.clear() }
        }
        toNotify.forEach { it(throwable) }
    }

    public companion object {
        public fun <R> create(): Pair<Task<R>, Task<R>.TaskResultProvider> {
            val task = Task<R>()
            return task to task.TaskResultProvider()
        }
    }
}
