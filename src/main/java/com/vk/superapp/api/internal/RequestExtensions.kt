package com.vk.superapp.api.internal

import com.vk.api.sdk.internal.ApiCommand
import com.vk.superapp.api.core.SuperappApiCore
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The request run on the shared API manager on an I/O thread, once for each subscription; its answer comes on the main
 * thread, where the caller may show a dialog.
 */
fun <T : Any> ApiCommand<T>.toObservable(): Observable<T> =
    Observable.fromCallable { execute(SuperappApiCore.apiManager) }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun <T : Any> ApiCommand<T>.toSingle(): Single<T> =
    Single.fromCallable { execute(SuperappApiCore.apiManager) }.subscribeOn(Schedulers.io())
