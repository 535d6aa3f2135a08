/*
 * Checks that TopBottomAnimView starts its ObjectAnimator only after it becomes visible and the
 * main looper runs. The animation moves translationY from below the screen to just above the
 * view's own top. animatorOf reads the private "animator" field by reflection, so renaming that
 * field breaks this test.
 */
package com.vk.core.ui

import android.animation.ObjectAnimator
import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.vk.core.util.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TopBottomAnimViewTest {
    private fun animatorOf(view: TopBottomAnimView) =
        TopBottomAnimView::class.java.getDeclaredField("animator").apply { isAccessible = true }.get(view) as ObjectAnimator?

    @Test
    fun visibleViewRunsFromBelowTheScreenToAboveIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = TopBottomAnimView(activity, null, 0)
        activity.setContentView(FrameLayout(activity).apply { addView(view, FrameLayout.LayoutParams(100, 20)) })
        view.visibility = View.VISIBLE
        // No animator exists right after the visibility change, so starting it is deferred to
        // queued main-thread work.
        assertNull(animatorOf(view))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

        val animator = animatorOf(view)!!
        // Setting currentPlayTime seeks the animator and applies the value for that moment without
        // waiting for frames.
        animator.currentPlayTime = 0
        // With a view 20 px tall, the start position is the screen height plus 20, just below the
        // bottom edge.
        assertEquals((Screen.height() + 20).toFloat(), view.translationY, 0.1f)
        animator.currentPlayTime = TopBottomAnimView.DURATION
        // At DURATION the view rests at -20, its own height above its laid-out top.
        assertEquals(-20f, view.translationY, 0.1f)
    }
}
