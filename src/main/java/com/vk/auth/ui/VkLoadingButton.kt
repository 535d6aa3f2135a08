package com.vk.auth.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible

/**
 * A button whose text ([android.R.attr.text]) gives way to a progress indicator while it is loading;
 * it takes no clicks meanwhile.
 */
class VkLoadingButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val textView = TextView(context).apply { gravity = Gravity.CENTER }
    private val progress = ProgressBar(context).apply { isVisible = false }

    init {
        isClickable = true
        context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text)).apply {
            textView.text = getText(0)
            recycle()
        }
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(progress, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setText(text: CharSequence?) {
        textView.text = text
    }

    fun isLoading(): Boolean = progress.isVisible

    fun setLoading(loading: Boolean) {
        progress.isVisible = loading
        textView.isInvisible = loading
        isEnabled = !loading
    }
}
