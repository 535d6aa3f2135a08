/*
 * Keeps string values in a private SharedPreferences file, writing and removing through editors
 * committed asynchronously with apply().
 */
package com.vk.api.sdk

import android.content.Context

/**
 * A [VKKeyValueStorage] over the app's private preferences file [prefName].
 */
class VKPreferencesKeyValueStorage(context: Context, prefName: String) : VKKeyValueStorage {
    private val prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)

    override fun put(key: String, value: String?) {
        // A null value removes the key, so get returns null again.
        if (value == null) remove(key) else prefs.edit().putString(key, value).apply()
    }

    override fun get(key: String): String? = prefs.getString(key, null)

    override fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }
}
