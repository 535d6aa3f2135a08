/*
 * Checks that VkAuthUserAvatarView replaces its layout's placeholder with another view at the same
 * index, keeping the avatar_placeholder id, and that selected_icon is an ImageView.
 */
package com.vk.auth.ui.odnoklassniki

import android.app.Activity
import android.widget.ImageView
import com.vk.auth.client.R
import com.vk.core.ui.themes.VKPlaceholderView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VkAuthUserAvatarViewTest {
    /** The layout's placeholder gives its place (and id) to the image bridge's avatar view. */
    @Test
    fun theAvatarTakesThePlaceholdersPlace() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = VkAuthUserAvatarView(activity)
        val avatar = view.findViewById<android.view.View>(R.id.avatar_placeholder)
        // The id still resolves, but to a view that is no longer the VKPlaceholderView, and that
        // view sits first among the children.
        assertTrue(avatar !is VKPlaceholderView)
        assertEquals(0, view.indexOfChild(avatar))
        assertTrue(view.findViewById<android.view.View>(R.id.selected_icon) is ImageView)
    }
}
