package com.vk.auth.validation

/**
 * How a phone validation ended well: the phone confirmed, or the step skipped.
 */
sealed class VkPhoneValidationCompleteResult {
    object Skip : VkPhoneValidationCompleteResult()

    class Confirmed(val phone: String) : VkPhoneValidationCompleteResult()
}
