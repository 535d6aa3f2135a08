package com.vk.auth.utils

import com.vk.api.sdk.exceptions.VKApiExecutionException

/** Too many requests: the server sends no new code for now. */
private const val ERROR_FLOOD = 9

/**
 * Whether the server sent no new code because one was sent already (too many requests) or it
 * refused the phone check: the code screen then asks for the code already sent.
 */
fun isFallbackValidationError(error: VKApiExecutionException): Boolean =
    error.code == ERROR_FLOOD || AuthErrorUtils.isPhoneValidationError(error)

/** The server sent no new code for now (too many requests): the code already sent is asked for, as by SMS. */
fun VKApiExecutionException.isSmsValidationError(): Boolean = code == ERROR_FLOOD
