package com.vk.auth.api.commands

/**
 * A call of the sign-in API, run on the calling thread.
 */
fun interface AuthCommand<T : Any> {
    fun execute(): T
}
