package com.vk.core.preference.crypto

import android.content.Context
import android.util.Base64
import java.util.concurrent.ExecutorService
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * AES-GCM over the key that [keyProvider] gives. A text is stored as Base64 of its 12-byte IV followed by the
 * ciphertext. The key is fetched once ahead on [executor]; [onReady] hears when it is there, [onError] of each
 * failure, after which the text reads as null.
 */
class AesEncryptionManager(
    context: Context,
    executor: ExecutorService,
    private val onError: (Throwable) -> Unit,
    private val keyProvider: () -> SecretKey,
    onReady: () -> Unit
) {
    init {
        executor.execute { runCatching(keyProvider).fold({ onReady() }, onError) }
    }

    @Suppress("TooGenericExceptionCaught")
    fun decrypt(data: String): String? = try {
        val bytes = Base64.decode(data, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, keyProvider(), GCMParameterSpec(TAG_BITS, bytes, 0, IV_SIZE))
        String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE))
    } catch (e: Exception) {
        onError(e)
        null
    }

    private companion object {
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val IV_SIZE = 12
        const val TAG_BITS = 128
    }
}
