/*
 * Hands out executors: lazily created shared low-priority and computation executors, reused across
 * calls, and a new single-thread executor for each newNamedExecutor call.
 */
package com.vk.superapp.core.utils

import com.vk.superapp.core.SuperappConfig.ExecutorProvider
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Base implementation of the [ExecutorProvider].
 */
open class VkBaseExecutorProvider : ExecutorProvider {

    private val lowPriorityExecutor: ExecutorService by lazy {
        newNamedExecutor("SAK_low_prority")
    }
    private val computationExecutor: ExecutorService by lazy(ComputationExecutorFactory)

    private fun newNamedThread(threadName: String, priority: Int, runnable: Runnable) =
        Thread(runnable, threadName).apply {
            setPriority(priority)
        }

    override fun lowPriority(): ExecutorService {
        return lowPriorityExecutor
    }

    override fun newNamedExecutor(
        threadName: String,
        priorityValue: Int,
        keepAliveTimeMs: Long
    ): ExecutorService {
        // One core and one max thread with an unbounded queue, so tasks run one at a time in
        // submission order.
        return ThreadPoolExecutor(
            1,
            1,
            keepAliveTimeMs,
            TimeUnit.MILLISECONDS,
            LinkedBlockingQueue()
        ) { newNamedThread(threadName, priorityValue, it) }.apply {
            // With a non-zero keep-alive, the single thread can exit when idle and is recreated
            // for the next task; zero keeps it alive.
            if (keepAliveTimeMs != 0L) {
                allowCoreThreadTimeOut(true)
            }
        }
    }

    override fun computation(): ExecutorService {
        return computationExecutor
    }
}
