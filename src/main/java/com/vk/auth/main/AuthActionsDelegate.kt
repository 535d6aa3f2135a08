package com.vk.auth.main

import com.vk.auth.api.models.AuthResult
import io.reactivex.rxjava3.core.Observable

/**
 * Runs a sign-in that another step (a phone validation, an additional sign-up) set going, and
 * finishes it as the screen's own sign-in.
 */
fun interface AuthActionsDelegate {
    fun runAuth(authObservable: Observable<AuthResult>)

    companion object {
        /** Hands each result to AuthLib, which stores the session and tells the listeners. */
        fun create() = AuthActionsDelegate { auth ->
            auth.subscribe({ AuthLib.handleAuthResult(it) }, { com.vk.superapp.core.utils.VKCLogger.errorThrowable(it) })
        }
    }
}
