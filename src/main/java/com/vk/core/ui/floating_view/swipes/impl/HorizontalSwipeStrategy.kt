/*
 * Drags a view sideways by shifting translationX once movement passes a scaled touch slop. On
 * release it flings the view off-screen, slides it off-screen when it was dragged past a
 * width-based threshold, or animates it back to zero. Both off-screen paths go through reset with
 * dismiss set, so the base listener reports the swipe and the dismissal.
 */
package com.vk.core.ui.floating_view.swipes.impl

import android.animation.ValueAnimator
import android.view.MotionEvent
import android.view.View
import com.vk.core.ui.floating_view.swipes.BaseSwipeStrategy
import com.vk.core.ui.floating_view.swipes.machine.FlingState
import com.vk.core.ui.floating_view.swipes.machine.MovingState
import com.vk.core.ui.floating_view.swipes.machine.ResetState
import kotlin.math.abs
import kotlin.math.sign

/**
 * Стратегия обработки свайпа по горизонтали
 */
class HorizontalSwipeStrategy(
    onTouch: (MotionEvent) -> Unit,
    onRelease: (MotionEvent) -> Unit,
    onSwiped: (View) -> Unit,
    onDismiss: (View) -> Unit,
    dismissFactor: Float,
    touchSlopFactor: Float
) : BaseSwipeStrategy(onTouch, onRelease, onSwiped, onDismiss, dismissFactor, touchSlopFactor) {

    override fun onRelease(view: View, e: MotionEvent) {
        val startWidth = view.measuredWidth
        val velocityTracker = velocityTracker
        // With width 400 and dismissFactor 0.3 the threshold is 120, so translationX 150 or -150
        // counts as beyond it.
        val dismissThreshold = dismissFactor * startWidth
        val beyondThreshold = view.translationX < -dismissThreshold || dismissThreshold < view.translationX
        var flung = false

        velocityTracker?.apply {
            // Units of 1000 give velocity in pixels per second, which is compared against 700.
            computeCurrentVelocity(1000)
            if (abs(xVelocity) > 700f && machine.trySwitchTo(FlingState)) {
                // The target is 1.5 widths on the side the view was already dragged toward, so
                // translationX 150 on width 400 gives 600.
                reset(view, sign(view.translationX) * (1.5f * startWidth), true)
                flung = true
            } else {
                machine.switchTo(ResetState) {
                    if (!beyondThreshold) reset(view)
                }
            }

            recycle()
        }
        when {
            // Past the threshold without a fling, the view still slides off and is dismissed,
            // since the ResetState block above skipped its reset for this case.
            !flung && beyondThreshold -> {
                reset(view, sign(view.translationX) * (1.5f * startWidth), true)
            }
            else -> {
                //Игнор
            }
        }
        view.parent?.requestDisallowInterceptTouchEvent(false)

        onRelease.invoke(e)
    }

    override fun onMove(view: View, e: MotionEvent) {
        val dx = e.x - downPoint.x
        val dy = e.y - downPoint.y

        val touchSlop = touchSlopFactor * getViewConfiguration(view).scaledTouchSlop
        // Comparing squared distances avoids a square root: a slop of 16 needs dx²+dy² above 256,
        // so dx=dy=10 (200) does not move the view.
        if (dx * dx + dy * dy > touchSlop * touchSlop) {
            machine.switchTo(MovingState) {
                view.translationX = view.translationX + dx
            }

            // Only movements beyond the slop reach the tracker, so small jitters before the slop
            // is crossed do not feed the release velocity.
            velocityTracker?.addMovement(e)
        }
    }

    override fun getCurrentTranslation(view: View) = view.translationX

    override fun applyAnimatedValue(view: View, animator: ValueAnimator) {
        view.translationX = animator.animatedValue as Float
    }

    override val animationDuration: Long
        get() = 250
}
