package com.vk.core.preference

import android.content.Context

/**
 * Plain preference files of the SDK, by name; [initialize] gives the application context.
 */
object Preference {
    @Volatile
    private var context: Context? = null

    fun initialize(context: Context) {
        this.context = context.applicationContext
    }

    fun putString(prefsName: String, key: String, value: String) {
        val appContext = checkNotNull(context) { "Preference.initialize was not called" }
        appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }
}
