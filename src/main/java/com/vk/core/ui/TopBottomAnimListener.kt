package com.vk.core.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * Puts the animated view back at its rest position once its animation is cancelled or ends.
 */
internal class TopBottomAnimListener(private val view: View) : AnimatorListenerAdapter() {
    override fun onAnimationCancel(animation: Animator) {
        view.translationY = 0f
    }

    override fun onAnimationEnd(animation: Animator) {
        view.translationY = 0f
    }
}
