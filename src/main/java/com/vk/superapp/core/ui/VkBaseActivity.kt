package com.vk.superapp.core.ui

import androidx.fragment.app.Fragment
import com.vk.superapp.core.ui.component.BaseActivity

/**
 * A kit screen that hosts one fragment, named by the intent's "fragmentClass" extra.
 */
open class VkBaseActivity : BaseActivity() {

    /**
     * Puts the fragment that the intent names into [containerId], with the intent's extras as its
     * arguments.
     */
    protected fun openFragment(containerId: Int) {
        @Suppress("UNCHECKED_CAST")
        val fragmentClass = intent.getSerializableExtra(FRAGMENT_CLASS) as Class<out Fragment>
        val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, fragmentClass.name)
        fragment.arguments = intent.extras
        supportFragmentManager.beginTransaction().replace(containerId, fragment).commitNow()
    }

    companion object {
        const val FRAGMENT_CLASS = "fragmentClass"
    }
}
