package com.vk.registration.funnels

import com.vk.api.sdk.exceptions.VKApiExecutionException
import io.reactivex.rxjava3.core.Observable

/**
 * A sign-in request that reports its failure to the funnel: the server's error by its code, any
 * other error as unknown; the error still reaches the subscriber.
 */
fun <T : Any> Observable<T>.withFunnels(): Observable<T> = doOnError {
    if (it is VKApiExecutionException) RegistrationFunnel.onServerError(it.code.toLong()) else RegistrationFunnel.trackUnknownError()
}
