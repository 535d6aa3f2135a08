/*
 * Sends ShortcutSuccessReceiver an explicit broadcast and checks that it answers with the
 * confirmation toast.
 */
package com.vk.superapp.browser.internal.ui.shortcats

import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShortcutSuccessReceiverTest {

    @Test
    fun pinnedShortcutCallbackShowsTheConfirmation() {
        val app = RuntimeEnvironment.getApplication()
        app.sendBroadcast(Intent(app, ShortcutSuccessReceiver::class.java))
        // Broadcasts are delivered through the main looper, so the looper is drained first;
        // otherwise no toast would exist yet.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Added to the home screen", ShadowToast.getTextOfLatestToast())
    }
}
