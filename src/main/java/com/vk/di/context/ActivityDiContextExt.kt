/*
 * Creates, caches and closes the per-activity DI scopes, keeping them in a RationaleDialogArgs
 * ViewModel obtained from the activity. The plain scope takes retainedActivityDiContext() as its
 * parent and is closed and cleared on each onDestroy. The retained scope takes the application
 * context as its parent and is closed only from the args' cleared listener.
 */
package com.vk.di.context

import androidx.activity.ComponentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import com.vk.di.component.ActivityComponent
import com.vk.di.component.Component
import com.vk.di.component.RetainedActivityComponent
import kotlin.reflect.KClass

private val activityComponents: List<KClass<out Component>> = listOf(ActivityComponent::class)
private val retainedActivityComponents: List<KClass<out Component>> = listOf(RetainedActivityComponent::class)

fun ComponentActivity.getOrCreateActivityScope(diContextFactory: DiContextFactory): DiContext {
    val args = ViewModelProvider(this, RationaleViewModelFactory.instance).get(RationaleDialogArgs::class.java)
    if (args.scope == null) {
        args.scope = diContextFactory.create(
            scoped = listOf(retainedActivityDiContext()),
            components = activityComponents
        )
        // The observer is added only when a scope is created. Nulling the field in onDestroy makes
        // the next activity instance that shares these args build a new scope and register its own
        // observer.
        lifecycle.addObserver(
            object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    args.scope!!.close()
                    args.scope = null
                }
            }
        )
    }
    return args.scope!!
}

fun ComponentActivity.getOrCreateRetainedActivityScope(diContextFactory: DiContextFactory): DiContext {
    val args = ViewModelProvider(this, RationaleViewModelFactory.instance).get(RationaleDialogArgs::class.java)
    if (args.retainedScope == null) {
        args.retainedScope = diContextFactory.create(
            scoped = listOf(application.applicationDiContext()),
            components = retainedActivityComponents
        )
        // Unlike the plain scope, this one is not cleared on onDestroy, so calls with the same
        // args keep returning it until this listener closes it.
        args.setOnClearedListener {
            args.retainedScope!!.close()
        }
    }
    return args.retainedScope!!
}
