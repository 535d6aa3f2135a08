/*
 * Moves the view back and forth forever at constant speed, from just below the screen height to
 * just above its own top. The animator is created only once the view has a nonzero height; it is
 * paused when the view is detached or set GONE, and resumed or created when set VISIBLE.
 */
package com.vk.core.ui

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.vk.core.util.Screen

class TopBottomAnimView constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
) : android.view.View(context, attrs, defStyleAttr) {

    companion object {
        const val DURATION = 2500L
    }

    private var animator: ObjectAnimator? = null
    private var offset: Float = -1f

    private fun startAnimator() {
        if (height != 0) {
            // With height 40 and Screen.height() 1920, topY is -40 and bottomY is 1960, so each
            // 2500 ms pass runs from fully below to fully above.
            val topY = -height.toFloat()
            val bottomY = (Screen.height() + height).toFloat()

            animator = ObjectAnimator.ofFloat(this, TRANSLATION_Y, bottomY, topY)
                    .apply {
                        duration = DURATION
                        repeatCount = ValueAnimator.INFINITE
                        repeatMode = ObjectAnimator.REVERSE
                        interpolator = LinearInterpolator()
                        addListener(TopBottomAnimListener(this@TopBottomAnimView))
                    }
        }
        // With zero height no animator is built and the field stays null, so this does nothing.
        animator?.takeIf { it.isPaused || !it.isStarted }?.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        animator?.takeIf { it.isRunning }?.pause()
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)

        when (visibility) {
            GONE -> animator?.takeIf { it.isRunning }?.pause()

            VISIBLE -> {
                animator?.takeIf { it.isPaused || !it.isStarted }?.start()
                // Only when no animator exists yet; the 100 ms delay gives the view time to get a
                // nonzero height, which startAnimator needs.
                animator ?: postDelayed({ startAnimator() }, 100)
            }
        }
    }
}
