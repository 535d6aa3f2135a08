package com.vk.auth.utils

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Follows the keyboard over [view]'s window: while it is open, [view] is padded at the bottom by its
 * height, so the content stays above it.
 */
open class KeyboardObserver(private val view: View?) {
    private var keyboardHeight = 0
    private val initialBottomPadding = view?.paddingBottom ?: 0

    internal val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val root = view?.rootView ?: return@OnGlobalLayoutListener
        val visible = Rect().also(root::getWindowVisibleDisplayFrame)
        val height = (root.height - visible.bottom).coerceAtLeast(0)
        if (height != keyboardHeight) {
            keyboardHeight = height
            onKeyboardHeightChanged(height)
        }
    }

    internal fun attach() = view?.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)

    internal fun detach() = view?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)

    /** The keyboard opened to [height] pixels, or closed (0). */
    protected open fun onKeyboardHeightChanged(height: Int) {
        view?.let { it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, initialBottomPadding + height) }
    }
}

/** Keeps the screens' keyboard observers following the keyboard while they are registered. */
object KeyboardObserverHolder {
    private val observers = LinkedHashSet<KeyboardObserver>()

    fun addObserver(observer: KeyboardObserver) {
        if (observers.add(observer)) observer.attach()
    }

    fun removeObserver(observer: KeyboardObserver) {
        if (observers.remove(observer)) observer.detach()
    }
}
