/*
 * Draws a rounded bar that shrinks toward its centre until a deadline on the elapsed-realtime
 * clock. setDeadline and start cancel any running animator and, if time remains, start a linear
 * ValueAnimator whose value becomes the bar width. Each animation update picks the paint and
 * redraws. onDraw stops the countdown once the deadline has passed, and hiding the view also stops
 * it.
 */
package com.vk.auth.verification.base.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import com.vk.auth.common.AuthColors
import com.vk.auth.utils.AuthUtils

class HorizontalCountDownBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private val normalPaint = Paint().apply { color = ContextCompat.getColor(context, AuthColors.countDownNormal) }
    private val warningPaint = Paint().apply { color = ContextCompat.getColor(context, AuthColors.countDownWarning) }
    private var currentPaint = normalPaint
    private val interpolator = LinearInterpolator()
    private var animator: ValueAnimator? = null
    /**
     * Deadline in SystemClock.elapsedRealtime milliseconds; while it is still 0, start() finds no
     * remaining time and animates nothing.
     */
    private var deadline = 0L
    /**
     * Current bar width in pixels, written by each animation update.
     */
    private var progress = 0f
    private var cornerRadius = 0f

    fun start() {
        stopCountDown()
        startCountDown()
    }

    fun stopCountDown() {
        animator?.cancel()
        animator = null
    }

    fun setDeadline(deadline: Long) {
        stopCountDown()
        this.deadline = deadline
        startCountDown()
    }

    private fun startCountDown() {
        val duration = deadline - SystemClock.elapsedRealtime()
        if (duration > 0) {
            // The bar width shrinks from the width matching the remaining time down to zero
            val remaining = deadline - SystemClock.elapsedRealtime()
            // Width is 1/300 dp per remaining millisecond, so 30000 ms left starts at dpToPx(100)
            // and falls linearly to 0 by the deadline.
            val startWidth = if (remaining <= 0L) 0f else AuthUtils.dpToPx(remaining * 0.0033333334f)
            animator = ValueAnimator.ofFloat(startWidth, 0f).apply {
                this.duration = duration
                interpolator = this@HorizontalCountDownBar.interpolator
                addUpdateListener(::onAnimationUpdate)
                start()
            }
        }
    }

    private fun onAnimationUpdate(animation: ValueAnimator) {
        progress = animation.animatedValue as Float
        // Switches to the warning colour once fewer than WARNING_THRESHOLD seconds remain, for
        // example 9500 ms left is below 10000.
        currentPaint = if (deadline - SystemClock.elapsedRealtime() < WARNING_THRESHOLD * 1000L) {
            warningPaint
        } else {
            normalPaint
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (deadline - SystemClock.elapsedRealtime() < 0L) {
            stopCountDown()
            return
        }

        // Centres the bar, so a width of 300 and a progress of 100 span 100 to 200.
        val start = (width - progress) * 0.5f
        val end = width - start
        canvas.drawRoundRect(start, 0f, end, height.toFloat(), cornerRadius, cornerRadius, currentPaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Half the height as the radius gives fully rounded ends.
        cornerRadius = h * 0.5f
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility != VISIBLE) {
            stopCountDown()
        }
    }

    companion object {

        private const val WARNING_THRESHOLD = 10
    }
}
