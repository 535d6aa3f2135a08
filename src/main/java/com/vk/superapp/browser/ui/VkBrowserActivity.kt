/*
 * Hosts one page fragment per activity. startWithFragment puts the fragment's class name and its
 * arguments into the intent. onCreate then instantiates that class through the fragment factory
 * and places it in a plain container.
 */
package com.vk.superapp.browser.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * The kit's page host: shows the page fragment that its intent names, with the fragment's arguments.
 */
class VkBrowserActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this).apply { id = CONTAINER_ID }
        setContentView(container)
        // This runs only on a fresh start: after recreation the fragment manager restores the
        // fragment itself, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            // The intent must carry the class name, or the !! throws; the class also needs a
            // constructor that the factory can call with no arguments.
            val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, intent.getStringExtra(EXTRA_FRAGMENT)!!)
            fragment.arguments = intent.getBundleExtra(EXTRA_ARGS)
            supportFragmentManager.beginTransaction().replace(CONTAINER_ID, fragment).commit()
        }
    }

    companion object {
        private const val EXTRA_FRAGMENT = "fragment_class"
        private const val EXTRA_ARGS = "fragment_args"
        private const val CONTAINER_ID = android.R.id.content + 1

        /** Opens the page [fragmentClass] with [args] over [context]. */
        fun startWithFragment(context: Context, fragmentClass: Class<out Fragment>, args: Bundle?) {
            context.startActivity(
                Intent(context, VkBrowserActivity::class.java)
                    .putExtra(EXTRA_FRAGMENT, fragmentClass.name)
                    .putExtra(EXTRA_ARGS, args)
            )
        }
    }
}
