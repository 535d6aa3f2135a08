package com.vk.core.util

import android.app.Activity
import android.content.res.Resources
import android.view.WindowManager
import kotlin.math.roundToInt

/**
 * Screen metrics of the device.
 */
object Screen {
    private val metrics get() = Resources.getSystem().displayMetrics

    fun density(): Float = metrics.density

    fun dp(value: Int): Int = (value * density()).roundToInt()

    fun dpFloat(value: Float): Float = value * density()

    // Scaled pixels (the user's font size) in pixels.
    fun sp(value: Int): Int = (value * metrics.scaledDensity).roundToInt()

    fun height(): Int = metrics.heightPixels

    /** The height of the screen that [context] shows on. */
    fun height(context: android.content.Context): Int = context.resources.displayMetrics.heightPixels

    /** Keeps [activity]'s screen from dimming while [keepOn] holds. */
    fun setKeepScreenOn(activity: Activity, keepOn: Boolean) = with(activity.window) {
        if (keepOn) addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) else clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    // The screen's orientation and size class.
    fun isLandscape(context: android.content.Context): Boolean =
        context.resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE

    /** A tablet: its smaller side is at least 600 dp. */
    fun isTablet(context: android.content.Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600

    // The size of the screen that [context] shows on, in dp.
    fun screenSize(context: android.content.Context): android.graphics.Point =
        context.resources.configuration.let { android.graphics.Point(it.screenWidthDp, it.screenHeightDp) }
}
