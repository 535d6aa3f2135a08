package com.vk.core.preference.crypto

import android.content.Context

/**
 * Warms encrypted preferences: reads their file and opens their keys ahead of first use.
 */
internal class EncryptedPrefsStore(private val context: Context) {
    fun store(name: String, isEnabled: () -> Boolean, preferences: SafeEncryptedPreferences) {
        if (!isEnabled()) return
        context.getSharedPreferences(name, Context.MODE_PRIVATE).all
        preferences.load()
    }
}
