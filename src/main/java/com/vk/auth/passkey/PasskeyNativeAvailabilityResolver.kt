package com.vk.auth.passkey

import android.os.Build

/** Whether the device can check a passkey itself (the platform's credential API, Android 9 and later). */
object PasskeyNativeAvailabilityResolver {
    fun isAvailable(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
}
