package com.vk.superapp.core.utils

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * One background thread that runs its tasks in turn.
 */
class SimpleExecutorService : ExecutorService by Executors.newSingleThreadExecutor({ runnable ->
    Thread(runnable, "superapp-simple").apply { isDaemon = true }
})
