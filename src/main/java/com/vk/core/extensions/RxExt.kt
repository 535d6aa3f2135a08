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
