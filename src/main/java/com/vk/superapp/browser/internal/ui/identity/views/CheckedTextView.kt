package com.vk.superapp.browser.internal.ui.identity.views

import android.content.Context
import androidx.appcompat.widget.AppCompatCheckedTextView

/**
 * A row of the identity lists: its text, checked when it is the chosen one.
 */
internal class CheckedTextView(context: Context) : AppCompatCheckedTextView(context) {

    init {
        // The theme's single-choice mark shows which row is checked.
        context.obtainStyledAttributes(intArrayOf(android.R.attr.listChoiceIndicatorSingle)).apply {
            checkMarkDrawable = getDrawable(0)
            recycle()
        }
    }

    fun setTextAndChecked(text: CharSequence, checked: Boolean) {
        setText(text)
        isChecked = checked
    }
}
