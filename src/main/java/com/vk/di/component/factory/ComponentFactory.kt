package com.vk.di.component.factory

import com.vk.di.component.Component
import kotlin.reflect.KClass

/**
 * Gives the components that a new component depends on.
 */
interface ComponentProvider {
    fun <T : Component> get(kClass: KClass<T>): T
}

/**
 * Creates a component of type [T] when a scope first asks for it.
 */
fun interface ComponentFactory<T : Component> {
    fun create(provider: ComponentProvider): T
}
