package com.vk.auth.commonerror.utils

import com.vk.auth.commonerror.delegate.CommonErrorDelegate
import com.vk.auth.commonerror.delegate.RationaleDialogArgs
import com.vk.auth.commonerror.handler.CommonErrorHandler
import com.vk.superapp.core.errors.CommonError
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Subscribes to the observable; errors are passed to [handler], which reports common errors to [onCommonError].
 */
fun <T : Any> Observable<T>.subscribeObservableWithCommonError(
    handler: CommonErrorHandler?,
    onNext: (T) -> Unit,
    onCommonError: (CommonError) -> Unit,
    args: RationaleDialogArgs? = null
): Disposable {
    // If handler is null, the error lambda does nothing, so the error is dropped and neither
    // onNext nor onCommonError is called.
    return subscribe(
        { onNext(it) },
        { error ->
            handler?.handle(error, args, onCommonError)
        }
    )
}

/**
 * Subscribes to the source; errors are passed to [handler], which reports common errors to [onCommonError].
 */
fun <T : Any> Single<T>.subscribeSingleWithCommonError(
    handler: CommonErrorHandler?,
    onNext: (T) -> Unit,
    onCommonError: (CommonError) -> Unit,
    args: RationaleDialogArgs? = null
): Disposable {
    // As with the observable variant, a null handler means errors reach no callback.
    return subscribe(
        { onNext(it) },
        { error ->
            handler?.handle(error, args, onCommonError)
        }
    )
}

/**
 * As [subscribeObservableWithCommonError], under the names that the password screens call it by.
 */
fun <T : Any> Observable<T>.subscribeWithCommonError(
    commonErrorHandler: CommonErrorHandler?,
    onSuccess: (T) -> Unit,
    onCommonError: (CommonError) -> Unit,
    commonErrorDelegate: CommonErrorDelegate? = null
): Disposable = subscribeObservableWithCommonError(commonErrorHandler, onSuccess, onCommonError, commonErrorDelegate)

// The forms that the phone screen calls, with the source as the first argument
@JvmName("subscribeWithCommonErrorOf")
fun <T : Any> subscribeWithCommonError(
    observable: Observable<T>,
    commonErrorHandler: CommonErrorHandler?,
    onSuccess: (T) -> Unit,
    onCommonError: (CommonError) -> Unit,
    commonErrorDelegate: CommonErrorDelegate? = null
): Disposable = observable.subscribeObservableWithCommonError(commonErrorHandler, onSuccess, onCommonError, commonErrorDelegate)

@JvmName("subscribeObservableWithCommonErrorOf")
fun <T : Any> subscribeObservableWithCommonError(
    observable: Observable<T>, commonErrorHandler: CommonErrorHandler?, onSuccess: (T) -> Unit, onCommonError: (CommonError) -> Unit, delegate: CommonErrorDelegate? = null
): Disposable = subscribeWithCommonError(observable, commonErrorHandler, onSuccess, onCommonError, delegate)
