package com.vk.superapp.api.host

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The API host the kit works with: the host it was attached with until another is set; each change
 * goes to the attached listeners.
 */
object HostManager {
    private val listeners = CopyOnWriteArrayList<(String) -> Unit>()

    @Volatile
    var host: String? = null
        private set

    /** Starts from [defaultHost] unless a host was already set; [onHostChanged] hears each change. */
    @Synchronized
    fun attach(defaultHost: String, onHostChanged: (String) -> Unit) {
        if (host == null) host = defaultHost
        listeners.add(onHostChanged)
    }

    @Synchronized
    fun setHost(host: String) {
        if (host == this.host) return
        this.host = host
        listeners.forEach { it(host) }
    }

    /** Hands the current host to the listeners (the start's sync). */
    fun sync() {
        host?.let { current -> listeners.forEach { it(current) } }
    }
}
