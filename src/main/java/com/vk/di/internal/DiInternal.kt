/*
 * Holds global, reassignable factory hooks that create DI contexts for application, activity,
 * fragment and API scopes, plus context configurations, components and dependencies. Each default
 * throws IllegalStateException via error(), so an implementation must assign every hook it uses
 * before first call.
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

var applicationContextFactory: Application.() -> DiContext =
    { error("Register implementation") }

var activityContextFactory: ComponentActivity.() -> DiContext =
    { error("Register implementation") }

var activityRootFactory: ComponentActivity.() -> DiContext =
    { error("Register implementation") }

var fragmentParentContextFactory: Fragment.() -> DiContext =
    { error("Register implementation") }

var fragmentContextFactory: Fragment.() -> DiContext =
    { error("Register implementation") }

var fragmentViewContextFactory: Fragment.() -> DiContext =
    { error("Register implementation") }

var contextConfigurationFactory: (DiContext) -> ContextConfiguration =
    { error("Register implementation") }

var apiContextFactory: ApiContext.() -> DiContext =
    { error("Register implementation") }

/**
 * Receives the owning context, the requested component class and an optional request that may be
 * null.
 */
var componentFactory: (DiContext, KClass<out Component>, DiRequest<*>?) -> Component =
    { _, _, _ -> error("Register implementation") }

/**
 * Wraps a producer lambda into a Dependency; the shown code does not run the producer itself.
 */
var dependencyProviderFactory: (() -> Any) -> Dependency<Any> =
    { error("Register implementation") }

var lazyDependencyFactory: (() -> Any) -> Dependency<Any> =
    { error("Register implementation") }
