package ru.rustore.sdk.pay.internal

/**
 * Обработчик хранилища
 *
 * @property repository Обработчик хранилища
 */
internal class StorageRepositoryHolder(
    val repository: StorageRepository
)
