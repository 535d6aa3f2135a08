/*
 * Ties the swipe strategy to the vertical axis: the position it reads and the value it animates
 * are both translationY.
 */
package com.vk.core.ui.floating_view.swipes.impl

import android.animation.ValueAnimator
import android.view.MotionEvent
import android.view.View
import com.vk.core.ui.floating_view.swipes.BaseSwipeStrategy

/**
 * Base of the vertical strategies: they move and animate the view's translationY.
 */
abstract class VerticalSwipeStrategy(
    onTouch: (MotionEvent) -> Unit,
    onRelease: (MotionEvent) -> Unit,
    onSwiped: (View) -> Unit,
    onDismiss: (View) -> Unit,
    dismissFactor: Float,
    touchSlopFactor: Float
) : BaseSwipeStrategy(onTouch, onRelease, onSwiped, onDismiss, dismissFactor, touchSlopFactor) {

    override fun getCurrentTranslation(view: View) = view.translationY

    override fun applyAnimatedValue(view: View, animator: ValueAnimator) {
        // The animator must yield Float values; any other type fails this cast.
        view.translationY = animator.animatedValue as Float
    }

    /**
     * Each animation of this strategy lasts 250 ms unless a subclass overrides this.
     */
    override val animationDuration: Long
        get() = 250
}
