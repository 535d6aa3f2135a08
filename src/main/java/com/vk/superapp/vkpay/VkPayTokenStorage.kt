package com.vk.superapp.vkpay

import android.content.Context
import com.vk.superapp.SuperappBrowserCore

/** The VK Pay secure token that a mini app stored behind the user's biometrics, kept in the app's private prefs. */
object VkPayTokenStorage {
    private const val PREFS = "vk_pay_token"
    private const val KEY = "auth_token"

    private fun prefs() = SuperappBrowserCore.application.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun getAuthToken(): String? = prefs().getString(KEY, null)

    /** Null removes the token. */
    fun saveAuthToken(token: String?) = prefs().edit().putString(KEY, token).apply()
}
