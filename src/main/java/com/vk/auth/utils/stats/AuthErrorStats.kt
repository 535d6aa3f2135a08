package com.vk.auth.utils.stats

import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.registration.funnels.RegistrationFunnel
import com.vk.superapp.core.errors.CommonError
import com.vk.superapp.core.utils.VKCLogger

/** Reports a sign-in request's error: the server's error code to the funnel, any other error to the log. */
object AuthErrorStats {
    fun log(error: CommonError) {
        val throwable = error.throwable
        if (throwable is VKApiExecutionException) {
            RegistrationFunnel.onServerError(throwable.code.toLong())
        } else {
            VKCLogger.errorThrowable(throwable)
        }
    }
}
