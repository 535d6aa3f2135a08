/*
 * Interruption-aware helpers: runCatchingInterrupted rethrows InterruptedException but wraps every
 * other throwable in Result, and yield throws when the current thread is interrupted.
 */
package ru.rustore.sdk.executor

internal inline fun <R> runCatchingInterrupted(block: () -> R): Result<R> {
    return try {
        Result.success(block())
    } catch (e: InterruptedException) {
        throw e
    } catch (e: Throwable) {
        Result.failure(e)
    }
}

internal fun yield() {
    if (Thread.currentThread().isInterrupted) throw InterruptedException()
    Thread.yield()
}
