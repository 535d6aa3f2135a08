package com.vk.auth.utils

import android.content.res.Resources
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.vk.core.extensions.findActivity

/**
 * Small helpers of the sign-in screens.
 */
object AuthUtils {
    /**
     * [dp] in pixels of this device's screen.
     */
    fun dpToPx(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density

    /** Hides the keyboard that [view] has open. */
    fun hideKeyboard(view: View) {
        view.context.getSystemService(InputMethodManager::class.java)?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Hides the keyboard of the activity that [context] belongs to. */
    fun hideKeyboard(context: android.content.Context) {
        context.findActivity()?.window?.decorView?.let(::hideKeyboard)
    }

    // A screen without text fields starts with the keyboard closed; work run later on the main thread.
    fun prepare(context: android.content.Context) = hideKeyboard(context)

    fun postDelayed(action: () -> Unit, delayMs: Long) {
        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(action, delayMs)
    }

    /** Opens the keyboard on [view], which takes the focus. */
    fun showKeyboard(view: View) {
        view.requestFocus()
        view.context.getSystemService(InputMethodManager::class.java)?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    // The server's phone mask as it is shown ("+7 *** *** ** 67": the hidden digits as dots)
    fun describe(phoneMask: String): String = phoneMask.replace('*', '\u2022')

    // The call-in panel has nothing to type, so the keyboard goes
    fun onCallInShown(context: android.content.Context) = hideKeyboard(context)
}
