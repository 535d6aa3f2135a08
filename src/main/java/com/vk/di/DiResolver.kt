package com.vk.di

import com.vk.di.component.Component
import com.vk.di.component.factory.ComponentFactory
import com.vk.di.context.DiContext
import com.vk.di.internal.componentFactory
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

/**
 * The registry of component factories, by component type.
 */
class DiResolver private constructor() {
    private val factories = ConcurrentHashMap<KClass<out Component>, ComponentFactory<*>>()

    fun <T : Component> register(kClass: KClass<T>, factory: ComponentFactory<T>) {
        factories[kClass] = factory
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Component> factoryOf(kClass: KClass<T>): ComponentFactory<T>? = factories[kClass] as ComponentFactory<T>?

    companion object {
        fun create(): DiResolver = DiResolver()

        @JvmStatic
        fun <T : Component> getComponent(di: DiContext, componentClass: Class<T>): T = diComponent(di, componentClass.kotlin)
    }
}

/**
 * Looks the component up in [context] or its parents, creating it in the scope it belongs to.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Component> diComponent(context: DiContext, kClass: KClass<T>): T = componentFactory(context, kClass, null) as T
