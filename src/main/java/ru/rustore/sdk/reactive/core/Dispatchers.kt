package ru.rustore.sdk.reactive.core

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

/**
 * Where work runs: io on a cached pool of background threads, main on the main looper.
 */
public fun interface Dispatcher {
    public fun execute(block: () -> Unit)
}

public object Dispatchers {
    private val ioPool by lazy { Executors.newCachedThreadPool() }

    public val io: Dispatcher = Dispatcher { block -> ioPool.execute(block) }
    public val main: Dispatcher = Dispatcher { block -> Handler(Looper.getMainLooper()).post(block) }
}
