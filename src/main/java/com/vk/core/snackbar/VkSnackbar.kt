package com.vk.core.snackbar

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout

/**
 * A message over the bottom of a window: its [view] shows for [durationMs], [margin] pixels from the edges.
 */
class VkSnackbar private constructor(private val view: View, private val durationMs: Long, private val margin: Int) {
    private var parent: ViewGroup? = null
    private val hide = Runnable { dismiss() }

    /** Shows the message over [window]'s content; it hides itself when its time is up. */
    fun show(window: Window): VkSnackbar {
        dismiss()
        val content = window.decorView.findViewById<ViewGroup>(android.R.id.content)
        content.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
            .apply { setMargins(margin, margin, margin, margin) })
        parent = content
        view.postDelayed(hide, durationMs)
        return this
    }

    fun dismiss() {
        view.removeCallbacks(hide)
        parent?.removeView(view)
        parent = null
    }

    class Builder(private val context: Context) {
        private var view: View? = null
        private var durationMs = 4000L
        private var margin = 0

        fun setCustomView(view: View?) = apply { this.view = view }

        fun setDuration(durationMs: Long) = apply { this.durationMs = durationMs }

        fun setMargin(margin: Int) = apply { this.margin = margin }

        fun build() = VkSnackbar(view ?: View(context), durationMs, margin)
    }
}
