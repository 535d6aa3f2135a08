package com.vk.auth.validation

import com.vk.superapp.api.dto.auth.VkAuthValidatePhoneCheckResponse
import com.vk.superapp.api.dto.auth.VkAuthValidatePhoneCheckResponse.Status

/**
 * What the phone validation does next, by the server's check of the user's phone.
 */
sealed class VkValidatePhoneInfo {
    /** A code goes to [phone] at once. */
    class Instant(val phone: String, val sid: String, val canSkip: Boolean) : VkValidatePhoneInfo()

    /** The account has no phone: the user enters one. */
    class PhoneRequired(val sid: String, val canSkip: Boolean) : VkValidatePhoneInfo()

    /** The user says whether [phone] is still theirs. */
    class ConfirmPhone(val phone: String, val sid: String, val description: String?, val options: Options) : VkValidatePhoneInfo()

    /** Nothing to confirm. */
    object Skip : VkValidatePhoneInfo()

    /** Whether the user may put the confirmation off, and what putting it off does ("logout", "unlink" or nothing). */
    class Options(val canSkip: Boolean, val skipBehaviour: String?)

    companion object {
        fun from(response: VkAuthValidatePhoneCheckResponse): VkValidatePhoneInfo = when (response.status) {
            Status.VALIDATED -> Skip
            Status.NEED_PHONE -> PhoneRequired(response.sid, response.canSkip)
            Status.CONFIRM_PHONE -> ConfirmPhone(response.phone, response.sid, response.description, Options(response.canSkip, response.skipBehaviour))
            Status.INSTANT -> Instant(response.phone, response.sid, response.canSkip)
        }

        // The validation that a refused sign-in asks for
        fun fromException(e: com.vk.superapp.api.exceptions.AuthException.PhoneValidationRequiredException): VkValidatePhoneInfo = when {
            e.isConfirmation -> ConfirmPhone(e.phone, e.sid, e.description, Options(e.canSkip, e.skipBehaviour))
            e.phone.isEmpty() -> PhoneRequired(e.sid, e.canSkip)
            else -> Instant(e.phone, e.sid, e.canSkip)
        }
    }
}
