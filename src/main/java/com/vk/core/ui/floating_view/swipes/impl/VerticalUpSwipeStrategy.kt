/*
 * Drags a view upward from translationY 0 and never lets it go below 0. On release it either
 * slides the view 2.5 heights up with dismissal or animates it back to 0. Unlike the bottom
 * variant, the resting position is always 0 rather than the translation recorded at onDown.
 */
package com.vk.core.ui.floating_view.swipes.impl

import android.view.MotionEvent
import android.view.View
import com.vk.core.ui.floating_view.swipes.machine.FlingState
import com.vk.core.ui.floating_view.swipes.machine.MovingState
import com.vk.core.ui.floating_view.swipes.machine.ResetState
import kotlin.math.abs

/**
 * Стратегия обработки свайпа по вертикали вверх
 */
class VerticalUpSwipeStrategy(
    onTouch: (MotionEvent) -> Unit,
    onRelease: (MotionEvent) -> Unit,
    onSwiped: (View) -> Unit,
    onDismiss: (View) -> Unit,
    dismissFactor: Float,
    touchSlopFactor: Float
) : VerticalSwipeStrategy(onTouch, onRelease, onSwiped, onDismiss, dismissFactor, touchSlopFactor) {

    override fun onRelease(view: View, e: MotionEvent) {
        val startHeight = view.measuredHeight
        val velocityTracker = velocityTracker

        velocityTracker?.apply {
            computeCurrentVelocity(1000)

            // The threshold is negative because the swipe goes up: height 300 and dismissFactor
            // 0.3 give -90, so translationY -100 is past it.
            val dismissThreshold = -startHeight * dismissFactor

            when {
                // Never true, so a fling alone does not dismiss
                yVelocity >= 0f && yVelocity < 0f && abs(yVelocity) > 500 &&
                        machine.trySwitchTo(FlingState) -> {
                    reset(view, -abs(2.5f * startHeight), true)
                }
                view.translationY < dismissThreshold && machine.trySwitchTo(FlingState) -> {
                    // For height 300 the view animates to -750, and the base listener then reports
                    // the swipe and the dismissal.
                    reset(view, -abs(2.5f * startHeight), true)
                }
                else -> {
                    machine.switchTo(ResetState) {
                        // Without an argument, reset targets 0, the resting position.
                        reset(view)
                    }
                }
            }

            recycle()
        }
        view.parent?.requestDisallowInterceptTouchEvent(false)

        onRelease.invoke(e)
    }

    override fun onMove(view: View, e: MotionEvent) {
        val dx = e.x - downPoint.x
        val dy = e.y - downPoint.y

        velocityTracker?.addMovement(e)

        when {
            // Downward movement while the view is already at or below 0 pins the view at 0.
            dy > 0 && view.translationY >= 0f -> {
                view.translationY = 0f
            }
            else -> {
                val touchSlop = touchSlopFactor * getViewConfiguration(view).scaledTouchSlop
                if (dx * dx + dy * dy > touchSlop * touchSlop) {
                    machine.switchTo(MovingState) {
                        val movedTranslation = view.translationY + dy
                        // For example, translationY -10 with dy 25 would reach 15, so the view
                        // stops at 0 instead.
                        if (movedTranslation > 0) {
                            view.translationY = 0f
                            return@switchTo
                        }
                        view.translationY += dy
                    }
                }
            }
        }
    }
}
