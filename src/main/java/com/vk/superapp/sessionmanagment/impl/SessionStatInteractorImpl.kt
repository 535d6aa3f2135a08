package com.vk.superapp.sessionmanagment.impl

import com.vk.superapp.core.utils.WebLogger
import com.vk.superapp.sessionmanagment.api.domain.interactor.SessionStatInteractor
import com.vk.superapp.sessionmanagment.impl.data.ExceptionStackTraces
import java.util.concurrent.ExecutorService

/**
 * Reports the session storage's events to the log, off the caller's thread on [executorService].
 */
internal class SessionStatInteractorImpl(
    private val executorService: ExecutorService
) : SessionStatInteractor {

    override fun trackEvent(params: Map<String, String>) {
        executorService.execute { WebLogger.logInfo("session_management: $params") }
    }

    fun onEncryptionError(error: Throwable) {
        trackEvent(mapOf("action" to "encryption_error", "stacktrace" to ExceptionStackTraces.getStackTrace(error)))
    }
}
