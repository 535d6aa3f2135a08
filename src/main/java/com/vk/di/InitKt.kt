/*
 * Builds the app-wide DI graph once and registers, through the internal set* hooks, the lambdas
 * that map the application, activities, fragments and API contexts to DI scopes, plus the
 * component and lazy-value factories. The application maps to one root scope built here. The
 * activity and fragment lambdas pass the same DiContextFactory to the getOrCreate* extensions, so
 * every scope is built from one resolver.
 */
@file:JvmName("InitKt")

package com.vk.di

import com.vk.di.component.AppComponent
import com.vk.di.context.DiContextFactory
import com.vk.di.context.DiContextResolver
import com.vk.di.context.DiScope
import com.vk.di.context.configuraton.DiConfiguration
import com.vk.di.context.getOrCreateActivityScope
import com.vk.di.context.getOrCreateFragmentScope
import com.vk.di.context.getOrCreateParentedFragmentScope
import com.vk.di.context.getOrCreateRetainedActivityScope
import com.vk.di.context.getOrCreateViewFragmentScope
import com.vk.di.core.InstanceDefinition
import com.vk.di.core.LazyValue
import com.vk.di.core.UnsafeLazyValue
import com.vk.di.internal.setActivityContextFactory
import com.vk.di.internal.setActivityRootFactory
import com.vk.di.internal.setApiContextFactory
import com.vk.di.internal.setApplicationContextFactory
import com.vk.di.internal.setComponentFactory
import com.vk.di.internal.setContextConfigurationFactory
import com.vk.di.internal.setDependencyProviderFactory
import com.vk.di.internal.setFragmentContextFactory
import com.vk.di.internal.setFragmentParentContextFactory
import com.vk.di.internal.setFragmentViewContextFactory
import com.vk.di.internal.setLazyDependencyFactory

/**
 * Guards initialize and is never reset here, so the setup runs at most once.
 */
private var initialized = false

// Installs the DI factories; later calls do nothing.
@Suppress("UNCHECKED_CAST")
fun initialize() {
    if (initialized) {
        return
    }

    // Set before any factory is built, so a call that throws partway still leaves later calls
    // returning early.
    initialized = true

    val resolver = DiResolver.create()
    val factory = DiContextFactory(resolver)

    // Root scope with no parent scopes and only AppComponent; the application lambda below returns
    // it for every application and ignores its argument.
    val appScope = factory.create(scoped = emptyList(), components = listOf(AppComponent::class))
    val contextResolver = DiContextResolver(appScope, factory)

    setContextConfigurationFactory { DiConfiguration(parent = it) }
    setApplicationContextFactory { application -> appScope }
    setActivityContextFactory { activity -> activity.getOrCreateActivityScope(factory) }
    setActivityRootFactory { activity -> activity.getOrCreateRetainedActivityScope(factory) }
    setFragmentParentContextFactory { fragment -> fragment.getOrCreateViewFragmentScope(factory) }
    setFragmentContextFactory { fragment -> fragment.getOrCreateFragmentScope(factory) }
    setFragmentViewContextFactory { fragment -> fragment.getOrCreateParentedFragmentScope(factory) }
    setApiContextFactory { apiContext -> contextResolver.resolve(apiContext) }
    // The context must be a DiScope or the cast throws ClassCastException; the class and request
    // are wrapped in an InstanceDefinition for the lookup.
    setComponentFactory { context, kClass, request -> (context as DiScope).resolve(InstanceDefinition(kClass, request)) }
    setDependencyProviderFactory { LazyValue(it) }
    setLazyDependencyFactory { UnsafeLazyValue(it) }
}
