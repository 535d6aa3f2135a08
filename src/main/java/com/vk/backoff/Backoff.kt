package com.vk.backoff

import io.reactivex.rxjava3.core.Observable
import java.util.concurrent.TimeUnit

/**
 * Subscribes again after an error, up to [maxRetries] times, waiting [initialDelayMs] and then twice
 * as long each time; the error after the last retry goes on.
 */
fun <T : Any> Observable<T>.retryWithExponentialBackoff(maxRetries: Int, initialDelayMs: Long = 500L): Observable<T> =
    retryWhen { errors ->
        errors.zipWith(Observable.range(1, maxRetries + 1)) { error, attempt -> error to attempt }
            .flatMap { (error, attempt) ->
                if (attempt > maxRetries) Observable.error(error)
                else Observable.timer(initialDelayMs shl (attempt - 1), TimeUnit.MILLISECONDS)
            }
    }
