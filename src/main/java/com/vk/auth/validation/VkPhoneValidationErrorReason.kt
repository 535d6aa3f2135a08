package com.vk.auth.validation

/**
 * Why a phone validation stopped: put off, an API error, the phone unlinked, or the user signed out.
 */
enum class VkPhoneValidationErrorReason {
    LATER,
    API,
    UNLINK,
    LOGOUT
}
