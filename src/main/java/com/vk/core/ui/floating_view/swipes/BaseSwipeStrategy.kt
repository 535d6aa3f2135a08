/*
 * Supplies the shared touch plumbing for swipe handling. onDown records the touch point and the
 * starting translationY, obtains a VelocityTracker and keeps the parent from intercepting.
 * Subclasses implement onMove and onRelease and recycle the tracker there. reset animates the
 * subclass-chosen axis to a target and, at the end, reports a finished swipe and dismissal through
 * the callbacks. The Machine is shared with subclasses, which move it through Moving, Reset and
 * Fling states, while reset's end listener returns it to Idle.
 */
package com.vk.core.ui.floating_view.swipes

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.PointF
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import com.vk.core.ui.floating_view.swipes.machine.FlingState
import com.vk.core.ui.floating_view.swipes.machine.IdleState
import com.vk.core.ui.floating_view.swipes.machine.Machine
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

/**
 * База для обработки свайпов
 */
abstract class BaseSwipeStrategy(
    private val onTouch: (MotionEvent) -> Unit,
    protected val onRelease: (MotionEvent) -> Unit,
    protected val onSwiped: (View) -> Unit,
    protected val onDismiss: (View) -> Unit,
    protected val dismissFactor: Float,
    protected val touchSlopFactor: Float
) : SwipeStrategy {

    /**
     * Filled on first use by getViewConfiguration and reused afterwards, so the contexts of later
     * views are not consulted.
     */
    private var viewConfiguration: ViewConfiguration? = null

    protected val machine: Machine = Machine()

    protected var velocityTracker: VelocityTracker? = null
        private set

    protected val downPoint: PointF = PointF(0f, 0f)
    protected var startTranslationY: Float = 0f
        private set

    override fun onDown(view: View, e: MotionEvent) {
        // A new tracker is obtained per gesture, and subclasses call recycle on it in onRelease.
        velocityTracker = VelocityTracker.obtain()

        downPoint.apply {
            x = e.x
            y = e.y
        }
        startTranslationY = view.translationY

        // Stops the parent from taking over the gesture until onRelease re-enables interception.
        view.parent?.requestDisallowInterceptTouchEvent(true)

        onTouch.invoke(e)
    }

    protected fun getViewConfiguration(view: View): ViewConfiguration {
        return viewConfiguration ?: ViewConfiguration.get(view.context).also {
            viewConfiguration = it
        }
    }

    abstract fun getCurrentTranslation(view: View): Float

    abstract fun applyAnimatedValue(view: View, animator: ValueAnimator)

    abstract val animationDuration: Long

    fun reset(view: View, translation: Float = 0f, dismiss: Boolean = false) {
        // Animates from the current value on the subclass's axis to the target, for example
        // translationX 150 to 600.
        val animator = ValueAnimator.ofFloat(getCurrentTranslation(view), translation).apply {
            duration = animationDuration
            addUpdateListener { applyAnimatedValue(view, it) }
            interpolator = FastOutSlowInInterpolator()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // onSwiped fires only while the machine is in FlingState, before it is
                    // switched to Idle, and onDismiss follows only when dismiss was requested.
                    machine.runIfIn(FlingState) {
                        onSwiped.invoke(view)
                    }
                    machine.trySwitchTo(IdleState)
                    if (dismiss) {
                        onDismiss.invoke(view)
                    }
                }
            })
        }
        animator.start()
    }

}
