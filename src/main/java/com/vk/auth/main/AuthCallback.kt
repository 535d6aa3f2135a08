package com.vk.auth.main

import com.vk.auth.validation.VkPhoneValidationCompleteResult
import com.vk.auth.validation.VkPhoneValidationErrorReason

/**
 * What the sign-in library tells its listeners; each method does nothing unless overridden.
 */
interface AuthCallback {
    fun onAccountsRemoved() {}

    fun onPhoneValidationCompleted(result: VkPhoneValidationCompleteResult) {}

    fun onPhoneValidationError(reason: VkPhoneValidationErrorReason) {}
}
