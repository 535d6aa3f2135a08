package com.vk.core.extensions

import android.view.View
import android.view.ViewGroup

fun View.isGone(): Boolean = visibility == View.GONE

fun View.setGone() {
    visibility = View.GONE
}

fun View.gone() = setGone()

fun View.visible() {
    visibility = View.VISIBLE
}

/**
 * Sets the top margin when the view's layout params have margins.
 */
fun View.setTopMargin(margin: Int) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.topMargin = margin
    layoutParams = params
}

/**
 * Runs [action] once, the next time the view is detached from its window.
 */
fun View.doOnDetach(action: (View) -> Unit) {
    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(view: View) = Unit

        override fun onViewDetachedFromWindow(view: View) {
            view.removeOnAttachStateChangeListener(this)
            action(view)
        }
    })
}

/**
 * Sets the click listener and ignores clicks that come within [delayMs] of the last handled one.
 */
fun View.clickDelayed(delayMs: Long = 400L, action: (View) -> Unit) {
    var lastClick = 0L
    setOnClickListener {
        val now = android.os.SystemClock.uptimeMillis()
        if (lastClick == 0L || now - lastClick >= delayMs) {
            lastClick = now
            action(it)
        }
    }
}
