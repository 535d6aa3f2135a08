/*
 * Passes every SharedPreferences call to a store that is chosen on first use. That store is either
 * an EncryptedSharedPreferences file under an AES-256-GCM master key or, if building the key or
 * the file throws, a private in-memory map. The lazy delegate makes this choice once per instance,
 * so load() or the first read pays its cost and fixes the store for the instance's life. The
 * in-memory store guards its map with a lock and tells registered listeners about each changed key
 * after a commit.
 */
package com.vk.core.preference.crypto

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/**
 * Preferences encrypted with a key of the Android key store. Where the key store can't be used, the
 * values live in memory for the process only, so nothing is written unencrypted.
 */
class SafeEncryptedPreferences(
    private val context: Context,
    private val name: String
) : SharedPreferences {

    /**
     * Kotlin's lazy is synchronized by default, so concurrent first calls build only one store. A
     * failed build is not retried, and the instance keeps the memory store.
     */
    private val delegate: SharedPreferences by lazy {
        try {
            val masterKey = MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
            EncryptedSharedPreferences.create(
                context,
                name,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (e: Exception) {
            // Values put here last only as long as the process. A key never written in this
            // process reads as its default.
            MemoryPreferences()
        }
    }

    /**
     * Opens the store, so later reads find it ready.
     */
    fun load() {
        // Reading all entries forces the lazy delegate to be built now instead of on a later call.
        delegate.all
    }

    override fun getAll(): Map<String, *> = delegate.all
    override fun getString(key: String?, defValue: String?): String? = delegate.getString(key, defValue)
    override fun getStringSet(key: String?, defValues: Set<String>?): Set<String>? = delegate.getStringSet(key, defValues)
    override fun getInt(key: String?, defValue: Int): Int = delegate.getInt(key, defValue)
    override fun getLong(key: String?, defValue: Long): Long = delegate.getLong(key, defValue)
    override fun getFloat(key: String?, defValue: Float): Float = delegate.getFloat(key, defValue)
    override fun getBoolean(key: String?, defValue: Boolean): Boolean = delegate.getBoolean(key, defValue)
    override fun contains(key: String?): Boolean = delegate.contains(key)
    override fun edit(): SharedPreferences.Editor = delegate.edit()
    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) =
        delegate.registerOnSharedPreferenceChangeListener(listener)
    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) =
        delegate.unregisterOnSharedPreferenceChangeListener(listener)

    private class MemoryPreferences : SharedPreferences {
        private val values = HashMap<String, Any?>()
        private val listeners = LinkedHashSet<SharedPreferences.OnSharedPreferenceChangeListener>()

        @Suppress("UNCHECKED_CAST")
        private fun <T> read(key: String?, defValue: T): T = synchronized(values) { values[key] as T? ?: defValue }

        // Returns a copy, so callers can't change the stored map, and later commits don't show up
        // in a map already returned.
        override fun getAll(): Map<String, *> = synchronized(values) { HashMap(values) }
        override fun getString(key: String?, defValue: String?) = read(key, defValue)
        override fun getStringSet(key: String?, defValues: Set<String>?) = read(key, defValues)
        override fun getInt(key: String?, defValue: Int) = read(key, defValue)
        override fun getLong(key: String?, defValue: Long) = read(key, defValue)
        override fun getFloat(key: String?, defValue: Float) = read(key, defValue)
        override fun getBoolean(key: String?, defValue: Boolean) = read(key, defValue)
        override fun contains(key: String?) = synchronized(values) { values.containsKey(key) }
        override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
            listeners.add(listener)
        }
        override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
            listeners.remove(listener)
        }

        // Each editor collects its changes privately. Nothing reaches values until commit.
        override fun edit(): SharedPreferences.Editor = object : SharedPreferences.Editor {
            private val changes = HashMap<String, Any?>()
            private var clear = false

            // A null key throws here, at put time. remove stores null, which commit turns into a
            // removal.
            private fun put(key: String?, value: Any?) = apply { changes[key!!] = value }

            override fun putString(key: String?, value: String?) = put(key, value)
            // Copies the set, so changes the caller makes to its own set after the put don't reach
            // the store.
            override fun putStringSet(key: String?, values: Set<String>?) = put(key, values?.toSet())
            override fun putInt(key: String?, value: Int) = put(key, value)
            override fun putLong(key: String?, value: Long) = put(key, value)
            override fun putFloat(key: String?, value: Float) = put(key, value)
            override fun putBoolean(key: String?, value: Boolean) = put(key, value)
            override fun remove(key: String?) = put(key, null)
            override fun clear() = apply { clear = true }

            override fun commit(): Boolean {
                synchronized(values) {
                    // The clear runs before the changes, so an editor that clears and puts keeps
                    // only its own puts. For example, clear() then putInt("a", 1) leaves just a=1.
                    if (clear) values.clear()
                    changes.forEach { (key, value) -> if (value == null) values.remove(key) else values[key] = value }
                }
                // Listeners are called after the lock is released, once per changed key, removals
                // included. An editor that only clears notifies no one.
                changes.keys.forEach { key -> listeners.forEach { it.onSharedPreferenceChanged(this@MemoryPreferences, key) } }
                return true
            }

            override fun apply() {
                // Applies at once on the calling thread, since the map has no file to write.
                commit()
            }
        }
    }
}
