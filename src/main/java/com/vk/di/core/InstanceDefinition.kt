package com.vk.di.core

import com.vk.di.DiRequest
import com.vk.di.component.Component
import kotlin.reflect.KClass

/**
 * What a scope is asked for: the component type and the request's arguments.
 */
class InstanceDefinition(val kClass: KClass<out Component>, val request: DiRequest<*>?)
