package com.vk.auth.main

import com.vk.auth.api.models.AuthResult
import io.reactivex.rxjava3.core.Observable

/**
 * Runs a sign-in that another step (a phone validation, an additional sign-up) set going, and
 * finishes it as the screen's own sign-in.
 */
fun interface AuthActionsDelegate {
    fun runAuth(authObservable: Observable<AuthResult>)
}
