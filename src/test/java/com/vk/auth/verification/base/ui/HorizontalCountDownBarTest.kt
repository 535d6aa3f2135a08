/*
 * Checks how HorizontalCountDownBar draws as its deadline nears by capturing its drawRoundRect
 * calls. With 30 seconds left it uses the normal color. With 5 seconds left it uses the warning
 * color and draws a shorter bar. After another six seconds, past the deadline, it draws nothing.
 */
package com.vk.auth.verification.base.ui

import android.graphics.Canvas
import android.graphics.Paint
import android.os.Looper
import android.os.SystemClock
import androidx.core.content.ContextCompat
import com.vk.auth.common.AuthColors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HorizontalCountDownBarTest {
    /**
     * Keeps the color and width of the last round rect drawn. color stays null when no round rect
     * is drawn, which is how the final check detects an empty bar.
     */
    private class RecordingCanvas : Canvas() {
        var color: Int? = null
        var barWidth = 0f

        override fun drawRoundRect(left: Float, top: Float, right: Float, bottom: Float, rx: Float, ry: Float, paint: Paint) {
            color = paint.color
            barWidth = right - left
        }
    }

    @Test
    fun barIsNormalWithTimeLeftWarnsInTheLastTenSecondsAndStopsAtTheDeadline() {
        val context = RuntimeEnvironment.getApplication()
        // A 400 by 10 layout gives the bar a width it can shrink from.
        val bar = HorizontalCountDownBar(context).apply { layout(0, 0, 400, 10) }
        val looper = shadowOf(Looper.getMainLooper())

        bar.setDeadline(SystemClock.elapsedRealtime() + 30_000)
        // Runs the next queued main-thread task, so whatever setDeadline queued takes effect
        // before the draw.
        looper.runOneTask()
        val early = RecordingCanvas().also { bar.draw(it) }
        assertEquals(ContextCompat.getColor(context, AuthColors.countDownNormal), early.color)

        bar.setDeadline(SystemClock.elapsedRealtime() + 5_000)
        looper.runOneTask()
        val late = RecordingCanvas().also { bar.draw(it) }
        assertEquals(ContextCompat.getColor(context, AuthColors.countDownWarning), late.color)
        assertTrue(late.barWidth < early.barWidth)

        looper.idleFor(Duration.ofSeconds(6))
        // Six seconds pass the 5-second deadline, so the bar draws no round rect at all.
        assertNull(RecordingCanvas().also { bar.draw(it) }.color)
    }
}
