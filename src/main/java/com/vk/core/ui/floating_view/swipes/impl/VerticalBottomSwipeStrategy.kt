/*
 * Drags a view downward from the translationY it had at onDown and never lets it rise above that
 * start position. On release it either slides the view 2.5 heights below the start with dismissal
 * or animates it back to the start. The release decision needs the tracker created in onDown. If
 * the tracker is absent, only parent interception is restored and onRelease fires.
 */
package com.vk.core.ui.floating_view.swipes.impl

import android.view.MotionEvent
import android.view.View
import com.vk.core.ui.floating_view.swipes.machine.FlingState
import com.vk.core.ui.floating_view.swipes.machine.MovingState
import com.vk.core.ui.floating_view.swipes.machine.ResetState
import kotlin.math.abs

/**
 * Стратегия обработки свайпа по вертикали вниз, с фиксированной начальной позицией
 */
class VerticalBottomSwipeStrategy(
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

            // With height 300 and dismissFactor 0.3, the threshold is 90 pixels below the start
            // translation.
            val dismissThreshold = dismissFactor * startHeight

            when {
                // Never true, so a fling alone does not dismiss
                yVelocity <= 0f && yVelocity > 0f && abs(yVelocity) > 500 &&
                        machine.trySwitchTo(FlingState) -> {
                    reset(
                        view,
                        getStartTranslation() + abs(2.5f * startHeight),
                        true
                    )
                }
                // Dismissal here depends on the distance dragged: a delta of 100 exceeds 90 and,
                // if the machine accepts FlingState, the view animates to the start plus 750.
                view.translationY - getStartTranslation() > dismissThreshold &&
                        machine.trySwitchTo(FlingState) -> {
                    reset(
                        view,
                        getStartTranslation() + abs(2.5f * startHeight),
                        true
                    )
                }
                else -> {
                    // Anything short of the threshold, or a refused FlingState, returns the view
                    // to its start translation.
                    machine.switchTo(ResetState) {
                        reset(
                            view,
                            getStartTranslation()
                        )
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

        // Every move feeds the tracker, including moves that stay inside the slop.
        velocityTracker?.addMovement(e)

        when {
            // Upward movement while the view sits at or above its start pins the view to the start
            // instead of moving it.
            dy < 0 && view.translationY - getStartTranslation() <= 0f -> {
                view.translationY = getStartTranslation()
            }
            else -> {
                val touchSlop = touchSlopFactor * getViewConfiguration(view).scaledTouchSlop
                if (dx * dx + dy * dy > touchSlop * touchSlop) {
                    machine.switchTo(MovingState) {
                        // A delta of 20 with dy -30 would end above the start, so the view snaps
                        // to the start instead.
                        if (getTranslationDelta(view) + dy < 0) {
                            view.translationY = getStartTranslation()
                            return@switchTo
                        }
                        view.translationY += dy
                    }
                }
            }
        }
    }

    private fun getStartTranslation() = startTranslationY

    private fun getTranslationDelta(view: View) = view.translationY - getStartTranslation()
}
