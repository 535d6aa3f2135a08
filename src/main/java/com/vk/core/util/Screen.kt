package com.vk.core.util

import android.content.res.Resources
import kotlin.math.roundToInt

/**
 * Screen metrics of the device.
 */
object Screen {
    private val metrics get() = Resources.getSystem().displayMetrics

    fun density(): Float = metrics.density

    fun dp(value: Int): Int = (value * density()).roundToInt()

    fun height(): Int = metrics.heightPixels

}
