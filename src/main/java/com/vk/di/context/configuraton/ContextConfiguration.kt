/*
 * configure runs the block on the configuration that the installed contextConfigurationFactory
 * builds for this context. DiConfiguration writes each factory into the scope's DiResolver, so
 * every scope sharing that resolver sees the registration. The parent must be a DiScope.
 */
package com.vk.di.context.configuraton

import com.vk.di.component.Component
import com.vk.di.component.factory.ComponentFactory
import com.vk.di.context.DiContext
import com.vk.di.context.DiScope
import com.vk.di.internal.contextConfigurationFactory
import kotlin.reflect.KClass

/**
 * Registers the factories of the components that a DI context hands out.
 */
interface ContextConfiguration {
    fun <T : Component> register(kClass: KClass<T>, factory: ComponentFactory<T>)
}

class DiConfiguration(private val parent: DiContext) : ContextConfiguration {
    override fun <T : Component> register(kClass: KClass<T>, factory: ComponentFactory<T>) {
        (parent as DiScope).register(kClass, factory)
    }
}

fun DiContext.configure(block: ContextConfiguration.() -> Unit) {
    contextConfigurationFactory(this).block()
}
