/*
 * Compares the device's SDK_INT with API levels.
 */
package com.vk.core.util

import android.os.Build

object AndroidVersion {
    /**
     * M is API 23, Q is API 29 and Tiramisu is API 33.
     */
    fun isAtLeastM() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    fun isAtLeastQ() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    fun isAtLeastTiramisu() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
}
