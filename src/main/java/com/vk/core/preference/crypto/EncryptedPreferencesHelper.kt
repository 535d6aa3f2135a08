package com.vk.core.preference.crypto

import android.content.Context
import android.util.Log
import androidx.security.crypto.MasterKey
import java.util.concurrent.ExecutorService

/**
 * Prepares the key store's master key for the encrypted preferences on the given executor, so the
 * first encrypted read does not wait for it. In debug mode a failure is logged.
 */
object EncryptedPreferencesHelper {

    @Volatile
    var isDebugMode: Boolean = false
        private set

    @Volatile
    var isMasterKeyReady: Boolean = false
        private set

    fun setDebugMode(debugMode: Boolean) {
        isDebugMode = debugMode
    }

    fun initialize(context: Context, executor: ExecutorService) {
        val appContext = context.applicationContext
        executor.execute {
            isMasterKeyReady = runCatching {
                MasterKey.Builder(appContext).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
            }.onFailure {
                if (isDebugMode) Log.w("EncryptedPreferences", "master key is not available", it)
            }.isSuccess
        }
    }
}
