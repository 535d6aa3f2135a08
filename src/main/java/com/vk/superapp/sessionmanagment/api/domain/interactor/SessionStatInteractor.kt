package com.vk.superapp.sessionmanagment.api.domain.interactor

/**
 * Reports events of the session storage (such as a failure to open the encrypted file) to the stats.
 */
interface SessionStatInteractor {

    fun trackEvent(params: Map<String, String>)

    companion object {
        /**
         * Drops every event; for a storage that runs without stats.
         */
        fun noOp(): SessionStatInteractor = object : SessionStatInteractor {
            override fun trackEvent(params: Map<String, String>) = Unit
        }
    }
}
