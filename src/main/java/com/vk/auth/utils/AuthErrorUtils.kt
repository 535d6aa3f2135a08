package com.vk.auth.utils

import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.auth.commonerror.delegate.CommonErrorDelegate

/** Reads the sign-in server's errors. */
object AuthErrorUtils {
    /** Whether the server refused to check the phone. */
    fun isPhoneValidationError(error: VKApiExecutionException): Boolean = error.code == CommonErrorDelegate.ERROR_PHONE_VALIDATION

    // The server refused for too many requests in a row
    fun isFloodError(error: VKApiExecutionException): Boolean = error.code == ERROR_FLOOD

    private const val ERROR_FLOOD = 9
}
