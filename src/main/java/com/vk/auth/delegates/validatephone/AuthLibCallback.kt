package com.vk.auth.delegates.validatephone

import com.vk.auth.api.models.AuthResult
import com.vk.auth.delegates.AuthCallback
import com.vk.auth.main.AuthLib

/** Hands the next sign-in that AuthLib hears to [callback], once. */
class AuthLibCallback(private val callback: AuthCallback) : com.vk.auth.main.AuthCallback {
    override fun onAuth(authResult: AuthResult) {
        AuthLib.removeListener(this)
        callback.onSuccess(authResult)
    }
}
