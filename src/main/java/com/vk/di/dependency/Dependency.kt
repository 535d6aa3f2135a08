package com.vk.di.dependency

import com.vk.di.internal.dependencyProviderFactory
import kotlin.reflect.KProperty

/**
 * A value of a component, made when first read; usable as a property delegate.
 */
interface Dependency<out T> {
    fun get(): T

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = get()
}

@Suppress("UNCHECKED_CAST")
fun <T : Any> dependencyProvider(initializer: () -> T): Dependency<T> = dependencyProviderFactory(initializer) as Dependency<T>
