package com.vk.auth.utils

import android.content.res.Resources

/**
 * Small helpers of the sign-in screens.
 */
object AuthUtils {
    /**
     * [dp] in pixels of this device's screen.
     */
    fun dpToPx(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density
}
