package com.vk.superapp.sessionmanagment.impl.data.source

import com.vk.superapp.sessionmanagment.api.domain.interactor.SessionStatInteractor
import com.vk.superapp.sessionmanagment.impl.data.ExceptionStackTraces
import javax.crypto.SecretKey

/**
 * Gives the sessions' key from [keyStorage], fetched once; a failure is reported as "key_provider_get_key" and
 * thrown on, so the next call tries again.
 */
internal class EncryptionKeyProvider(
    private val keyStorage: EncryptionKeyStorage,
    private val sessionStatInteractor: SessionStatInteractor
) : () -> SecretKey {

    @Volatile
    private var key: SecretKey? = null

    @Suppress("TooGenericExceptionCaught")
    @Synchronized
    override fun invoke(): SecretKey = key ?: try {
        keyStorage.getOrCreateKey().also { key = it }
    } catch (e: Exception) {
        sessionStatInteractor.trackEvent(
            mapOf("action" to "key_provider_get_key", "stacktrace" to ExceptionStackTraces.getStackTrace(e))
        )
        throw e
    }
}
