package com.vk.core.ui.themes

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * A layout's place for a view made in code (an image controller's view): [replaceWith] puts that view
 * where this one stands, with its id and layout params.
 */
class VKPlaceholderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : android.widget.FrameLayout(context, attrs) {

    fun replaceWith(view: View) {
        val parent = parent as ViewGroup
        val index = parent.indexOfChild(this)
        parent.removeViewAt(index)
        if (view.id == View.NO_ID) view.id = id
        parent.addView(view, index, layoutParams)
    }

    // The view made in code shown inside this one, filling it.
    fun setContent(view: View) {
        removeAllViews()
        addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
