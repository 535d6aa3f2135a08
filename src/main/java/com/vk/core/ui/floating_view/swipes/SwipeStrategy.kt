package com.vk.core.ui.floating_view.swipes

import android.view.MotionEvent
import android.view.View

/**
 * Handles the touch gesture of a floating view: down, moves, then release.
 */
interface SwipeStrategy {
    fun onDown(view: View, e: MotionEvent)

    fun onMove(view: View, e: MotionEvent)

    fun onRelease(view: View, e: MotionEvent)
}
