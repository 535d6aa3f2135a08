package com.vk.core.extensions

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import rx.DisposableBag

/**
 * Adds this subscription to [disposables], so that clearing them disposes it; gives it back.
 */
fun <T : Disposable> T.addTo(disposables: CompositeDisposable): T = apply { disposables.add(this) }

/**
 * Disposes this subscription when [bag] is disposed.
 */
fun Disposable.disposeOnFinish(bag: DisposableBag): Disposable = apply { bag.add(this) }

// The multi-account selector's subscription
/** Works on the I/O scheduler and delivers on the main thread. */
fun <T : Any> io.reactivex.rxjava3.core.Observable<T>.applySchedulers(): io.reactivex.rxjava3.core.Observable<T> =
    subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())

/** Hands each item to [onNext]. */
fun <T : Any> io.reactivex.rxjava3.core.Observable<T>.subscribeOnNext(onNext: (T) -> Unit): Disposable = subscribe(onNext)

// Whether a request's subscription still runs (none: no).
fun Disposable?.isActive(): Boolean = this != null && !isDisposed
