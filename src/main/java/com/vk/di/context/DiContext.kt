package com.vk.di.context

/**
 * A DI scope: it hands out the components of its kinds and asks its parents for the others.
 */
interface DiContext {
    /**
     * Drops the scope's components; the scope serves no more requests.
     */
    fun close()
}
