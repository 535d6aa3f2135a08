/*
 * Submits each command to one shared, lazily created thread pool and returns its Future.
 */
package ru.rustore.sdk.executor

import java.util.concurrent.Callable
import java.util.concurrent.Future
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

public object DefaultExecutor : Executor {

    private const val CORE_POOL_SIZE = 3
    private const val KEEP_ALIVE_TIME_SEC = 10L

    private val threadPool by lazy {
        // SynchronousQueue holds no tasks, so a submit with no idle thread starts a new one,
        // without an upper bound; extra idle threads exit after 10 seconds.
        ThreadPoolExecutor(
            CORE_POOL_SIZE,
            Int.MAX_VALUE,
            KEEP_ALIVE_TIME_SEC,
            TimeUnit.SECONDS,
            SynchronousQueue()
        )
    }

    override fun <R> execute(command: () -> R): Future<R> {
        return threadPool.submit(Callable(command))
    }
}
