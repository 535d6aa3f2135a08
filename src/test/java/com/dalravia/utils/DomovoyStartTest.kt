/*
 * Checks that the test application is DomovoyApp, that starting DomovoyHuaweiActivity makes it
 * UnityPlayer.currentActivity, and that its content shows the "Unity player" text view.
 */
package com.dalravia.utils

import android.widget.TextView
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DomovoyStartTest {
    @Test
    fun startLaunchesTheGameActivityOnTheApp() {
        assertEquals(DomovoyApp::class.java, RuntimeEnvironment.getApplication().javaClass)
        val activity = Robolectric.buildActivity(DomovoyHuaweiActivity::class.java).setup().get()
        assertSame(activity, UnityPlayer.currentActivity)
        // The first child of android.R.id.content is the view the activity set as its content.
        val view = activity.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView
        assertEquals("Unity player", view.text.toString())
    }
}
