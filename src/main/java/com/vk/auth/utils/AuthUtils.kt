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

    // vkauth2
    /** Hides the keyboard of the activity that [context] belongs to. */
    fun hideKeyboard(context: android.content.Context) {
        context.findActivity()?.window?.decorView?.let(::hideKeyboard)
    }

    // vkauth: the server's phone mask as it is shown ("+7 *** *** ** 67": the hidden digits as dots)
    fun describe(phoneMask: String): String = phoneMask.replace('*', '\u2022')
}
