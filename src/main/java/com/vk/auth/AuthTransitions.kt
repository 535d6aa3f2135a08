package com.vk.auth

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import java.lang.ref.WeakReference
import java.util.WeakHashMap

/**
 * The sign-in screens' layout changes as the keyboard comes and goes: the screen's root is watched,
 * and each change runs the screen's enlarge (keyboard hidden) or reduce (keyboard shown) action once.
 */
object AuthTransitions {

    private class Watcher(
        private val root: ViewGroup,
        private val onKeyboardHidden: () -> Unit,
        private val onKeyboardShown: () -> Unit
    ) : ViewTreeObserver.OnGlobalLayoutListener, View.OnAttachStateChangeListener {
        private var keyboardShown: Boolean? = null

        override fun onViewAttachedToWindow(v: View) = v.viewTreeObserver.addOnGlobalLayoutListener(this)

        override fun onViewDetachedFromWindow(v: View) = v.viewTreeObserver.removeOnGlobalLayoutListener(this)

        override fun onGlobalLayout() = update(false)

        fun update(force: Boolean) {
            val visible = Rect().also { root.getWindowVisibleDisplayFrame(it) }
            val screenHeight = root.rootView.height
            val shown = screenHeight > 0 && screenHeight - visible.bottom > screenHeight * KEYBOARD_SHARE
            if (force || shown != keyboardShown) {
                keyboardShown = shown
                if (shown) onKeyboardShown() else onKeyboardHidden()
            }
        }
    }

    private const val KEYBOARD_SHARE = 0.15f

    private val watchers = WeakHashMap<ViewGroup, WeakReference<Watcher>>()

    fun attach(root: ViewGroup, onKeyboardHidden: () -> Unit, onKeyboardShown: () -> Unit) {
        detach(root)
        val watcher = Watcher(root, onKeyboardHidden, onKeyboardShown)
        watchers[root] = WeakReference(watcher)
        root.addOnAttachStateChangeListener(watcher)
        if (root.isAttachedToWindow) root.viewTreeObserver.addOnGlobalLayoutListener(watcher)
    }

    fun detach(root: ViewGroup) {
        watchers.remove(root)?.get()?.let {
            root.removeOnAttachStateChangeListener(it)
            root.viewTreeObserver.removeOnGlobalLayoutListener(it)
        }
    }

    /** A new configuration lays the screen out anew: its current state is applied again. */
    fun onConfigurationChanged(root: ViewGroup) {
        watchers[root]?.get()?.let { watcher -> root.post { watcher.update(true) } }
    }
}
