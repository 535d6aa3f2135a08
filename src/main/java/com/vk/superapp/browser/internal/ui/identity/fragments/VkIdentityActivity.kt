/*
 * Hosts a single identity fragment in a container view and applies the theme from the app's
 * bridges. On first creation it needs the fragmentClass extra: it opens the fragment into the
 * container when the extra is present, and finishes when it is absent or when opening throws. Back
 * presses go first to the contained fragment if that fragment implements BackPressHandler.
 */
package com.vk.superapp.browser.internal.ui.identity.fragments

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.browser.R
import com.vk.superapp.core.ui.VkBaseActivity
import com.vk.superapp.core.ui.mvp.BackPressHandler
import com.vk.superapp.core.utils.WebLogger

internal open class VkIdentityActivity : VkBaseActivity() {

    private var containerId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate and setContentView so that the content view is
        // built with it.
        setTheme(SuperappBridges.themeProvider().themeFor(SuperappBridges.theme()))
        super.onCreate(savedInstanceState)
        val container = createContainer()
        setContentView(container.contentView)
        this.containerId = container.containerId
        // A fragment already in the container was restored from saved state, so a second one is
        // not added.
        if (supportFragmentManager.findFragmentById(containerId) == null) {
            val args = intent?.getSerializableExtra("fragmentClass")
            try {
                if (args != null) {
                    openFragment(containerId)
                } else {
                    finish()
                }
            } catch (e: Exception) {
                WebLogger.logThrowable(e)
                finish()
            }
        }
    }

    /**
     * Subclasses may supply another layout, but the returned id must name the view that holds the
     * fragment.
     */
    protected open fun createContainer() = FrameLayout(this).apply {
        id = R.id.identity_fragment_container
    }.run {
        ContentContainer(this, id)
    }

    override fun onBackPressed() = if (supportFragmentManager.findFragmentById(containerId)?.let { it as? BackPressHandler }?.handleBackPress() == true) {
        // has handled by a fragment
    } else {
        super.onBackPressed()
    }

    class ContentContainer(val contentView: View, val containerId: Int)
}
