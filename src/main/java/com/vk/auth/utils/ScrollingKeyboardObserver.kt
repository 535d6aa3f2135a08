package com.vk.auth.utils

import android.view.View

/** A keyboard observer that runs [onKeyboardShown] each time the keyboard opens over [view]. */
class ScrollingKeyboardObserver(view: View?, private val onKeyboardShown: () -> Unit) : KeyboardObserver(view) {
    override fun onKeyboardHeightChanged(height: Int) {
        if (height > 0) onKeyboardShown()
    }
}
