package ru.rustore.sdk.pay.internal

/**
 * Обработчик конфига
 *
 * @property repository Репозиторий конфига
 */
internal class ConfigRepositoryHolder (
    val repository: ConfigRepository
)
