/*
 * Builds the fixed-size computation thread pool; being a function object, it can be handed
 * straight to lazy.
 */
package com.vk.superapp.core.utils

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal object ComputationExecutorFactory: () -> ExecutorService {

    private fun newComputationThread(runnable: Runnable) = Thread(runnable, "SAK_computation_")

    @JvmName("createComputationExecutor")
    fun createComputationExecutor(): ExecutorService {
        // Twice the cores minus one: 4 cores give 7 threads.
        return Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2 - 1) {
            newComputationThread(it)
        }
    }

    override fun invoke(): ExecutorService = createComputationExecutor()
}
