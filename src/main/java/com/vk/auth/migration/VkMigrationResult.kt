package com.vk.auth.migration

/**
 * How moving an account from another service ended.
 */
sealed class VkMigrationResult {
    object Success : VkMigrationResult()

    object Cancelled : VkMigrationResult()

    class Error(val throwable: Throwable) : VkMigrationResult()
}
