/*
 * Registers itself on a fragment's lifecycle when constructed and does nothing until the end.
 */
package com.vk.superapp.core.ui.component

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/** Follows [fragment]'s lifecycle until it is destroyed. */
class FragmentLifecycleComponent(fragment: Fragment) : DefaultLifecycleObserver {
    init {
        fragment.lifecycle.addObserver(this)
    }

    /**
     * Unregisters on destroy, so the lifecycle keeps no reference afterwards.
     */
    override fun onDestroy(owner: LifecycleOwner) = owner.lifecycle.removeObserver(this)
}
