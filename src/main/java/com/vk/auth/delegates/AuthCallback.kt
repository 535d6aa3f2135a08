package com.vk.auth.delegates

import com.vk.auth.api.models.AuthResult

/** What the caller of a delegate's step hears: the sign-in that the step ends in, or its error. */
interface AuthCallback {
    fun onSuccess(authResult: AuthResult) {}

    fun onError(throwable: Throwable?) {}

    companion object {
        /** A callback that hears nothing. */
        fun empty(): AuthCallback = object : AuthCallback {}
    }
}
