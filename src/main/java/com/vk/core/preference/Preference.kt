package com.vk.core.preference

import android.content.Context
import com.vk.core.util.ContextUtils

/**
 * Plain preference files of the SDK, by name; [initialize] gives the application context.
 */
object Preference {
    @Volatile
    private var context: Context? = null

    fun initialize(context: Context) {
        this.context = context.applicationContext
    }

    /**
     * The app and process the preference files belong to.
     */
    @Volatile
    var contextInfo: ContextUtils.ContextInfo? = null
        private set

    fun setContextInfo(info: ContextUtils.ContextInfo) {
        contextInfo = info
    }

    fun putString(prefsName: String, key: String, value: String) {
        val appContext = checkNotNull(context) { "Preference.initialize was not called" }
        appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }
}
