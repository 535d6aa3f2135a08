package com.vk.auth.validation

/**
 * The step of a phone validation that the router opens, in session [sid].
 */
sealed class VkValidateRouterInfo(val sid: String, val canSkip: Boolean) {
    /** The user enters a phone. */
    class EnterPhone(sid: String, val isAuth: Boolean, canSkip: Boolean, val validationSid: String? = null) : VkValidateRouterInfo(sid, canSkip)

    // The user enters the code sent to [phone] ([phoneMask]) in the validation session [validationSid]
    class EnterSmsCode(sid: String, val phone: String?, val validationSid: String?, val phoneMask: String, val libverifyValidation: Boolean) :
        VkValidateRouterInfo(sid, false)

    /** The user enters the code of [codeLength] digits sent to [phone]. */
    class ConfirmPhone(sid: String, val phone: String, val codeLength: Int, canSkip: Boolean, val fromContinue: Boolean) :
        VkValidateRouterInfo(sid, canSkip)
}
