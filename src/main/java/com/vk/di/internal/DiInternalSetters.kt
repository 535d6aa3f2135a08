/*
 * Each setter replaces one package-level function of this package, and a later call overrides an
 * earlier one. The public entry points read these functions: Application.applicationDiContext uses
 * applicationContextFactory, diComponent uses componentFactory, diContext and DiContexts.from use
 * apiContextFactory, configure uses contextConfigurationFactory, and dependencyProvider uses
 * dependencyProviderFactory. Each call uses whichever function is installed at that moment.
 */
package com.vk.di.internal

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import com.vk.di.DiRequest
import com.vk.di.api.ApiContext
import com.vk.di.component.Component
import com.vk.di.context.DiContext
import com.vk.di.context.configuraton.ContextConfiguration
import com.vk.di.dependency.Dependency
import kotlin.reflect.KClass

fun setApplicationContextFactory(factory: (Application) -> DiContext) { applicationContextFactory = factory }

fun setActivityContextFactory(factory: (ComponentActivity) -> DiContext) { activityContextFactory = factory }

fun setActivityRootFactory(factory: (ComponentActivity) -> DiContext) { activityRootFactory = factory }

fun setFragmentParentContextFactory(factory: (Fragment) -> DiContext) { fragmentParentContextFactory = factory }

fun setFragmentContextFactory(factory: (Fragment) -> DiContext) { fragmentContextFactory = factory }

fun setFragmentViewContextFactory(factory: (Fragment) -> DiContext) { fragmentViewContextFactory = factory }

fun setContextConfigurationFactory(factory: (DiContext) -> ContextConfiguration) { contextConfigurationFactory = factory }

fun setApiContextFactory(factory: (ApiContext) -> DiContext) { apiContextFactory = factory }

/**
 * diComponent always passes a null request and casts the returned Component to the requested type.
 */
fun setComponentFactory(factory: (DiContext, KClass<out Component>, DiRequest<*>?) -> Component) { componentFactory = factory }

/**
 * dependencyProvider casts what this factory returns to Dependency<T>.
 */
fun setDependencyProviderFactory(factory: (() -> Any) -> Dependency<Any>) { dependencyProviderFactory = factory }

fun setLazyDependencyFactory(factory: (() -> Any) -> Dependency<Any>) { lazyDependencyFactory = factory }
