package com.vk.auth.main

import java.util.concurrent.CopyOnWriteArraySet

/**
 * The listeners of the sign-in library's events.
 */
object AuthLib {
    private val callbacks = CopyOnWriteArraySet<AuthCallback>()

    fun addListener(callback: AuthCallback) {
        callbacks.add(callback)
    }

    fun removeListener(callback: AuthCallback) {
        callbacks.remove(callback)
    }

    /**
     * Calls [action] on every listener, in the order they were added.
     */
    fun notifyCallbacks(action: (AuthCallback) -> Unit) {
        callbacks.forEach(action)
    }
}
