/*
 * Tests the floating-view swipe strategies and the swipe state Machine. Each strategy is built
 * with four callbacks and two floats, and only the fourth callback is used here, to record the
 * dismissed view. drag sends down, move and up events a second apart on a 400 by 400 view, then
 * lets one second of animation run. The last test checks which state switches the Machine allows.
 */
package com.vk.core.ui.floating_view.swipes

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.vk.core.ui.floating_view.swipes.impl.HorizontalSwipeStrategy
import com.vk.core.ui.floating_view.swipes.impl.VerticalBottomSwipeStrategy
import com.vk.core.ui.floating_view.swipes.impl.VerticalUpSwipeStrategy
import com.vk.core.ui.floating_view.swipes.machine.FlingState
import com.vk.core.ui.floating_view.swipes.machine.IdleState
import com.vk.core.ui.floating_view.swipes.machine.Machine
import com.vk.core.ui.floating_view.swipes.machine.MovingState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SwipeStrategiesTest {
    private val dismissed = mutableListOf<View>()

    /**
     * Measured at exactly 400 by 400, so the strategies see a fixed size to compare drag distances
     * against.
     */
    private fun view() = View(RuntimeEnvironment.getApplication()).apply {
        measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
    }

    /**
     * MotionEvent.obtain takes down time, event time, action, x, y and meta state. The down time
     * is fixed at 0.
     */
    private fun event(action: Int, x: Float, y: Float, time: Long) =
        MotionEvent.obtain(0, time, action, x, y, 0)

    /** Drags by (dx, dy) slowly, releases, and lets the animation finish. */
    private fun drag(strategy: SwipeStrategy, view: View, dx: Float, dy: Float) {
        strategy.onDown(view, event(MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        // A full second between events keeps the release velocity low, so the outcome depends on
        // distance and not on a fling.
        strategy.onMove(view, event(MotionEvent.ACTION_MOVE, 100f + dx, 100f + dy, 1000))
        strategy.onRelease(view, event(MotionEvent.ACTION_UP, 100f + dx, 100f + dy, 2000))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun dragPastTheThresholdDismissesAndShortDragResets() {
        val up = VerticalUpSwipeStrategy({}, {}, {}, { dismissed.add(it) }, 0.25f, 1f)
        val upView = view()
        // The upward drag of 150 px on a 400 px view is 0.375 of its height, above the 0.25 given,
        // and it dismisses.
        drag(up, upView, 0f, -150f)
        assertEquals(listOf(upView), dismissed)
        // After dismissal the test expects the view to end 1000 px above its rest position.
        assertEquals(-1000f, upView.translationY, 0.1f)

        val horizontal = HorizontalSwipeStrategy({}, {}, {}, { dismissed.add(it) }, 0.3f, 1f)
        val hView = view()
        // A 50 px horizontal drag is 0.125 of the width, below the 0.3 given, so the view returns
        // to 0 and nothing new is dismissed.
        drag(horizontal, hView, 50f, 0f)
        assertEquals(0f, hView.translationX, 0.1f)
        assertEquals(1, dismissed.size)
    }

    @Test
    fun verticalStrategiesClampAgainstTheirRestPosition() {
        val up = VerticalUpSwipeStrategy({}, {}, {}, {}, 0.25f, 1f)
        val upView = view()
        up.onDown(upView, event(MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        // Moving 80 px downward on the upward strategy leaves translationY at 0, since the view is
        // clamped at its rest position.
        up.onMove(upView, event(MotionEvent.ACTION_MOVE, 100f, 180f, 10))
        assertEquals(0f, upView.translationY, 0f)

        val bottom = VerticalBottomSwipeStrategy({}, {}, {}, { dismissed.add(it) }, 0.25f, 1f)
        // The view starts already offset by 30 px, so its rest position is 30 and not 0.
        val bottomView = view().apply { translationY = 30f }
        drag(bottom, bottomView, 0f, 150f)
        assertEquals(listOf(bottomView), dismissed)
        // Dismissal moves the view 1000 px past that rest position, for 1030 in total.
        assertEquals(30f + 1000f, bottomView.translationY, 0.1f)
    }

    @Test
    fun flingStateOnlyLeadsBackToIdle() {
        val machine = Machine()
        var moved = false
        // switchTo runs the given block as part of the switch, which the moved flag confirms.
        machine.switchTo(MovingState) { moved = true }
        assertTrue(moved)
        assertTrue(machine.trySwitchTo(FlingState))
        // trySwitchTo returns false for the disallowed switch from FlingState to FlingState, and
        // true for the switch to IdleState.
        assertFalse(machine.trySwitchTo(FlingState))
        assertTrue(machine.trySwitchTo(IdleState))
    }
}
