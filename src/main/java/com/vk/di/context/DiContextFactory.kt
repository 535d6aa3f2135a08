package com.vk.di.context

import com.vk.di.DiResolver
import com.vk.di.component.Component
import kotlin.reflect.KClass

class DiContextFactory(private val resolver: DiResolver) {
    /**
     * A scope for the [components] kinds, under the [scoped] parents.
     */
    fun create(scoped: List<DiContext>, components: List<KClass<out Component>>): DiScope =
        DiScope(resolver, scoped, components)
}
