package com.vk.core.util

import android.content.Context

/**
 * The device id sent with API calls. It comes from the callback set by initialize, read once and kept.
 */
object DeviceIdProvider {
    fun interface Callback {
        fun getDeviceId(): String
    }

    @Volatile
    private var callback: Callback? = null

    @Volatile
    private var deviceId: String? = null

    fun initialize(callback: Callback) {
        this.callback = callback
    }

    fun getDeviceId(context: Context): String =
        deviceId ?: synchronized(this) {
            deviceId ?: (callback ?: error("DeviceIdProvider.initialize wasn't called")).getDeviceId().also { deviceId = it }
        }
}
