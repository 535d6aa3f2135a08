package com.vk.core.extensions

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

// The margins of a view in its parent's layout params (0 where the params carry none).
fun View.getStartMargin(): Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0

fun View.getTopMargin(): Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0

fun View.getEndMargin(): Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0

fun View.getBottomMargin(): Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0

fun View.setMargins(start: Int, top: Int, end: Int, bottom: Int) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.marginStart = start
    params.topMargin = top
    params.marginEnd = end
    params.bottomMargin = bottom
    layoutParams = params
}

fun View.setEndMargin(margin: Int) = setMargins(getStartMargin(), getTopMargin(), margin, getBottomMargin())

/** Runs [action] each time the view's size changes. */
fun View.doOnSizeChange(action: (View) -> Unit) {
    addOnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) action(view)
    }
}

/** A click runs [action] at most once in [lockMs]: taps that come in between are dropped. */
fun View.setOnClickListenerWithLock(lockMs: Long = 400L, action: (View) -> Unit) {
    var lockedUntil = 0L
    setOnClickListener {
        val now = android.os.SystemClock.uptimeMillis()
        if (now >= lockedUntil) {
            lockedUntil = now + lockMs
            action(it)
        }
    }
}

fun TextView.setTextSizePx(size: Float) = setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
