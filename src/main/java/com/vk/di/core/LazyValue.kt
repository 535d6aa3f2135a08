package com.vk.di.core

import com.vk.di.dependency.Dependency

/**
 * Creates the value on first use, once, under a lock.
 */
class LazyValue(initializer: () -> Any) : Dependency<Any> {
    private val value by lazy(LazyThreadSafetyMode.SYNCHRONIZED, initializer)

    override fun get(): Any = value
}

/**
 * Creates the value on first use, without a lock: for values used from one thread.
 */
class UnsafeLazyValue(initializer: () -> Any) : Dependency<Any> {
    private val value by lazy(LazyThreadSafetyMode.NONE, initializer)

    override fun get(): Any = value
}
