/*
 * A component request first checks that the scope is open. It then matches the requested type
 * against this scope's kinds. A type that matches is built once through the factory registered in
 * the shared DiResolver and kept for later requests. A type that does not match is passed up the
 * parents in list order. Factories get their own dependencies through provider, so each dependency
 * starts its search at this scope. Every parent must be a DiScope.
 */
package com.vk.di.context

import com.vk.di.DiResolver
import com.vk.di.component.Component
import com.vk.di.component.factory.ComponentFactory
import com.vk.di.component.factory.ComponentProvider
import com.vk.di.core.InstanceDefinition
import kotlin.reflect.KClass

/**
 * Creates a component once when its type extends one of [components]; else asks [parents] in order.
 */
class DiScope internal constructor(
    private val resolver: DiResolver,
    private val parents: List<DiContext>,
    private val components: List<KClass<out Component>>
) : DiContext {
    /**
     * Cached components, keyed by the requested class. Only touched while locked on this map.
     */
    private val instances = HashMap<KClass<*>, Component>()

    @Volatile
    private var closed = false

    private val provider = object : ComponentProvider {
        @Suppress("UNCHECKED_CAST")
        override fun <T : Component> get(kClass: KClass<T>): T = resolve(InstanceDefinition(kClass, null)) as T
    }

    fun <T : Component> register(kClass: KClass<T>, factory: ComponentFactory<T>) = resolver.register(kClass, factory)

    fun resolve(definition: InstanceDefinition): Component =
        find(definition) ?: error("${definition.kClass.java.name} is provided by no scope of this context")

    @Suppress("UNCHECKED_CAST")
    private fun find(definition: InstanceDefinition): Component? {
        // A closed parent also throws here when a child's request walks up to it.
        check(!closed) { "DI scope is closed" }
        val kClass = definition.kClass as KClass<Component>
        // For example, with components = [ActivityComponent::class], a type that extends
        // ActivityComponent is built here. A type that extends only AppComponent goes to the
        // parents.
        if (components.none { it.java.isAssignableFrom(kClass.java) }) {
            // The first parent that returns non-null wins. A null from every parent makes resolve
            // throw IllegalStateException.
            return parents.firstNotNullOfOrNull { (it as DiScope).find(definition) }
        }
        synchronized(instances) {
            instances[kClass]?.let { return it }
            val factory = resolver.factoryOf(kClass) ?: error("No factory registered for ${kClass.java.name}")
            // create runs under the lock, so two threads asking for the same type get one
            // instance. A factory that asks provider for another type of this scope re-enters the
            // monitor on the same thread.
            return factory.create(provider).also { instances[kClass] = it }
        }
    }

    override fun close() {
        // closed is set before the cache is cleared, so a later request throws instead of
        // rebuilding a component.
        closed = true
        synchronized(instances) { instances.clear() }
    }
}
