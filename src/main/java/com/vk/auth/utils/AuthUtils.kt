package com.vk.auth.utils

import android.content.res.Resources
import android.view.View
import android.view.inputmethod.InputMethodManager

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
}
