package com.vk.auth.commonerror.utils

import com.vk.auth.commonerror.delegate.RationaleDialogArgs
import com.vk.auth.commonerror.handler.CommonErrorHandler
import com.vk.superapp.core.errors.CommonError
import f9.Observable
import f9.p_2
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Subscribes to the observable; errors are passed to [handler], which reports common errors to [onCommonError].
 */
fun <T> Observable<T>.subscribeObservableWithCommonError(
    handler: CommonErrorHandler?,
    onNext: (T) -> Unit,
    onCommonError: (CommonError) -> Unit,
    args: RationaleDialogArgs? = null
): Disposable {
    // If handler is null, the error lambda does nothing, so the error is dropped and neither
    // onNext nor onCommonError is called.
    return j0(
        { onNext(it) },
        { error ->
            handler?.handle(error, args, onCommonError)
        }
    )
}

/**
 * Subscribes to the source; errors are passed to [handler], which reports common errors to [onCommonError].
 */
fun <T> p_2<T>.subscribeSingleWithCommonError(
    handler: CommonErrorHandler?,
    onNext: (T) -> Unit,
    onCommonError: (CommonError) -> Unit,
    args: RationaleDialogArgs? = null
): Disposable {
    // As with the observable variant, a null handler means errors reach no callback.
    return E(
        { onNext(it) },
        { error ->
            handler?.handle(error, args, onCommonError)
        }
    )
}
