package com.vk.auth.main

import android.content.Context
import com.vk.core.util.DeviceIdProvider
import java.util.UUID

/**
 * Keeps the device id of the sign-in library in the app's preferences: made once, read on every start.
 */
class DeviceIdCallback(context: Context) : DeviceIdProvider.Callback {
    private val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    override fun getDeviceId(): String =
        prefs.getString(KEY, null) ?: UUID.randomUUID().toString().also { prefs.edit().putString(KEY, it).apply() }

    private companion object {
        const val PREFS = "vk_auth_device_id"
        const val KEY = "device_id"
    }
}
