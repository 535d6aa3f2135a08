package ru.rustore.sdk.pay.internal

/**
 * Хранит репозиторий покупок и логгер
 *
 * @property repository Репозиторий покупок
 * @property logger Логгер
 */
internal class RepositoryWithLogger(
    val repository: ProductPurchaseSources,
    val logger: Logger2
)
