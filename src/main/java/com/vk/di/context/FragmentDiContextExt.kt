/*
 * Creates, caches and closes three fragment DI scopes, held as scope, retainedScope and viewScope
 * in the fragment's RationaleDialogArgs ViewModel. scope chains to the parent fragment's or
 * activity's context. retainedScope chains to the parent's or activity's retained context, and
 * viewScope to this fragment's own fragmentDiContext(). scope closes on the fragment's onDestroy,
 * viewScope on its view's onDestroy, and retainedScope from the args' cleared listener.
 */
package com.vk.di.context

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import com.vk.di.component.FragmentComponent
import com.vk.di.component.ParentFragmentComponent
import com.vk.di.component.Component
import com.vk.di.component.ViewFragmentComponent
import kotlin.reflect.KClass

private val fragmentComponents: List<KClass<out Component>> = listOf(FragmentComponent::class)

private val parentFragmentComponents: List<KClass<out Component>> = listOf(ParentFragmentComponent::class)

private val viewComponents: List<KClass<out Component>> = listOf(ViewFragmentComponent::class)

fun Fragment.getOrCreateFragmentScope(diContextFactory: DiContextFactory): DiContext {
    val args = ViewModelProvider(this, RationaleViewModelFactory.instance).get(RationaleDialogArgs::class.java)
    if (args.scope == null) {
        // A nested fragment inherits from its parent fragment, otherwise from the activity;
        // requireActivity() throws IllegalStateException if the fragment is not attached.
        val parent = parentFragment?.fragmentDiContext() ?: requireActivity().activityDiContext()
        args.scope = diContextFactory.create(
            scoped = listOf(parent, retainedFragmentDiContext()),
            components = parentFragmentComponents
        )
        // Nulling the field after close lets a later call on the same args build a fresh scope and
        // register a new observer.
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

fun Fragment.getOrCreateParentedFragmentScope(diContextFactory: DiContextFactory): DiContext {
    val args = ViewModelProvider(this, RationaleViewModelFactory.instance).get(RationaleDialogArgs::class.java)
    if (args.retainedScope == null) {
        // Uses the same parent choice as the fragment scope, but with the retained contexts of the
        // parent fragment or the activity.
        val parent = parentFragment?.retainedFragmentDiContext() ?: requireActivity().retainedActivityDiContext()
        args.retainedScope = diContextFactory.create(
            scoped = listOf(parent),
            components = viewComponents
        )
        args.setOnClearedListener {
            args.retainedScope!!.close()
        }
    }
    return args.retainedScope!!
}

fun Fragment.getOrCreateViewFragmentScope(diContextFactory: DiContextFactory): DiContext {
    val args = ViewModelProvider(this, RationaleViewModelFactory.instance).get(RationaleDialogArgs::class.java)
    if (args.viewScope == null) {
        args.viewScope = diContextFactory.create(
            scoped = listOf(fragmentDiContext()),
            components = fragmentComponents
        )
        // The observer is tied to the view lifecycle, so viewLifecycleOwner must exist; it throws
        // while the fragment has no view. Each new view gets a new viewScope after the old one is
        // closed and nulled.
        viewLifecycleOwner.lifecycle.addObserver(
            object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    args.viewScope!!.close()
                    args.viewScope = null
                }
            }
        )
    }
    return args.viewScope!!
}
