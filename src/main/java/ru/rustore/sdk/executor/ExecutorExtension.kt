/*
 * Bridges Executor to Task: each function creates a Task and runs the block on this executor. The
 * outcome is reported through the Task's result provider. A completion listener, dispatched
 * through the same executor, cancels the Future when the Task is cancelled and then runs
 * onFinishBlock with the completion cause.
 */
package ru.rustore.sdk.executor

import ru.rustore.sdk.core.tasks.Task
import ru.rustore.sdk.core.tasks.TaskCancellationException

/**
 * The block must set the result through the provider itself, because returning from the block does
 * not complete the task.
 */
public fun <R> Executor.executeCallbackTask(
    onFinishBlock: ((Throwable?) -> Unit)? = null,
    block: Task<R>.TaskResultProvider.() -> Unit
): Task<R> {
    val (task, resultProvider) = Task.create<R>()

    val future = execute {
        try {
            resultProvider.block()
        } catch (e: Throwable) {
            resultProvider.setTaskErrorResult(e)
        }
    }

    task.addOnCompletionListener(getJavaExecutor()) { cause ->
        if (cause is TaskCancellationException) {
            // cancel(true) interrupts the thread still running the block.
            future.cancel(true)
        }
        execute {
            onFinishBlock?.invoke(cause)
        }
    }

    return task
}

public fun <R> Executor.executeTask(
    onFinishBlock: ((Throwable?) -> Unit)? = null,
    block: () -> R
): Task<R> {
    val (task, resultProvider) = Task.create<R>()

    val future = execute {
        try {
            resultProvider.setTaskSuccessResult(block())
        } catch (e: Throwable) {
            resultProvider.setTaskErrorResult(e)
        }
    }

    task.addOnCompletionListener(getJavaExecutor()) { cause ->
        if (cause is TaskCancellationException) {
            future.cancel(true)
        }
        execute {
            onFinishBlock?.invoke(cause)
        }
    }

    return task
}

/**
 * Adapts this Executor to java.util.concurrent.Executor by running each Runnable as a command and
 * discarding its Future.
 */
private fun Executor.getJavaExecutor(): java.util.concurrent.Executor {
    return java.util.concurrent.Executor { runnable ->
        execute { runnable.run() }
    }
}
