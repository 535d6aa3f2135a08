package com.vk.auth.main

import android.content.Context

/**
 * The sign-in library's settings kept on the device, as strings by key.
 */
class AuthStorage(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("vk_auth_storage", Context.MODE_PRIVATE)

    fun get(key: String): String? = prefs.getString(key, null)

    // The login that signed in last on this device.
    fun getCurrentUser(): String? = com.vk.auth.base.LoginState(this).getLogins().firstOrNull()

    fun put(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }
}
