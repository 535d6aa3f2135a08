package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.PackageName
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.ProductPurchaseParams

/**
 * Платежная цель
 */
internal sealed interface BillingTarget {

    /**
     * Обновление подписки
     *
     * @property productId Идентификатор подписки
     */
    data class UpdateSubscriptionTarget(
        val productId: ProductId
    ) : BillingTarget

    /**
     * Покупка продукта
     *
     * @property params Параметры покупки продукта
     * @property purchaseType Тип покупки продукта
     */
    data class ProductTarget(
        val params: ProductPurchaseParams,
        val purchaseType: ProductPurchaseType
    ) : BillingTarget

    /**
     * Покупка приложения
     *
     * @property packageName Имя пакета приложения
     */
    data class ApplicationTarget(
        val packageName: PackageName
    ) : BillingTarget
}
