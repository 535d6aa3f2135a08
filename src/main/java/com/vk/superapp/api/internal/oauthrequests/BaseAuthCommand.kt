package com.vk.superapp.api.internal.oauthrequests

import com.vk.api.sdk.internal.ApiCommand

/**
 * A sign-in command made of several API calls; a failure of any of them fails the command with
 * its cause.
 */
internal abstract class BaseAuthCommand<T> : ApiCommand<T>() {
    protected fun handleError(error: Throwable): T {
        // A blocking wait wraps a checked failure in a RuntimeException; the command fails with the failure itself.
        throw if (error.javaClass == RuntimeException::class.java && error.cause != null) error.cause!! else error
    }
}

/** A sign-in command's answer lacked what it needs. */
internal class EmptyDataException(message: String) : Exception(message)
