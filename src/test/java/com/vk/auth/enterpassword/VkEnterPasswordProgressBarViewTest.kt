/*
 * Creates VkEnterPasswordProgressBarView in a plain Activity while the sign-in test setup is
 * active. It checks that bind moves the ProgressBar to the given value and applies the colour to
 * both the label and the bar's progress tint. After each bind the looper is idled for 300 ms, so
 * time-delayed updates can finish. The second bind checks that the bar also moves down, from 80 to
 * 30.
 */
package com.vk.auth.enterpassword

import android.graphics.Color
import android.os.Looper
import android.widget.ProgressBar
import android.widget.TextView
import android.app.Activity
import com.vk.auth.api.standin.SignInApiServer
import com.vk.auth.common.R
import com.vk.auth.main.endSignInTest
import com.vk.auth.main.startSignInTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VkEnterPasswordProgressBarViewTest {

    @After
    fun reset() = endSignInTest()

    @Test
    fun strengthMovesTheBarAndColoursTheText() {
        // The setup starts inside the test, before the view exists; the @After above always ends
        // it.
        startSignInTest(RuntimeEnvironment.getApplication(), SignInApiServer())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = VkEnterPasswordProgressBarView(activity)
        val bar = view.findViewById<ProgressBar>(R.id.progress)
        val text = view.findViewById<TextView>(R.id.text)

        // bind takes the label, the progress value and the colour, in that order.
        view.bind("Strong", 80, Color.GREEN)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(80, bar.progress)
        assertEquals("Strong", text.text.toString())
        assertEquals(Color.GREEN, text.currentTextColor)
        // The tint is a ColorStateList; its defaultColor is the single colour that bind applied.
        assertEquals(Color.GREEN, bar.progressTintList!!.defaultColor)

        view.bind("Weak", 30, Color.RED)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(30, bar.progress)
    }
}
