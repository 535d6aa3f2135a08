/*
 * Declares a payment-way widget with init, a suspending availability check, a Flow of provider
 * state and release.
 */
package com.obvator.paylib.paylibnative.ui.widgets.tinkoff

import com.obvator.paylib.paylibnative.ui.widgets.paymentways.PaymentWay
import kotlinx.coroutines.flow.Flow

interface TinkoffProvider : PaymentWay {
    /** Инициализирует виджет */
    fun init(demoMode: Boolean = false)

    /** Проверяет доступность способа оплаты */
    suspend fun checkAvailability(): Boolean

    fun release()

    fun observeState(): Flow<TinkoffProviderState>
}
