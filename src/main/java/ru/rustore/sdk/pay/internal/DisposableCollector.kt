/*
 * Passed as a callback, it adds each disposable it receives to the given holder's disposables
 * collection.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.reactive.core.Disposable

internal class DisposableCollector(private val holder: DisposableHolder) : (Disposable) -> Unit {
    override fun invoke(disposable: Disposable) {
        holder.disposables.add(disposable)
    }
}
