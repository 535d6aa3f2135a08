package com.vk.auth.validation

/**
 * Opens the phone validation screens.
 */
interface PhoneValidationRouter {
    fun openChangePhone(info: VkChangePhoneRouterInfo)

    /** The validation's next step [info]. */
    fun openValidation(info: VkValidateRouterInfo)
}
