package com.vk.superapp.api.dto.auth

/**
 * A phone confirmation started in session [sid]: a code of [codeLength] digits went to the phone,
 * or, by [validationType], the check is by passkey.
 */
class VkAuthValidatePhoneResult(
    val sid: String,
    val codeLength: Int,
    val validationType: ValidationType = ValidationType.VALIDATION_TYPE_SMS,
    // vkauth: the device that shows the code, and what a passkey check offers besides
    val deviceName: String? = null,
    val passkeyData: String? = null,
    val alternativeValidationType: String? = null
) {
    enum class ValidationType { VALIDATION_TYPE_SMS, VALIDATION_TYPE_PASSKEY }
}
