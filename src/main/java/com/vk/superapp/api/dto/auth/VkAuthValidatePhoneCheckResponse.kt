package com.vk.superapp.api.dto.auth

/**
 * The server's word on the user's phone: whether it must be (re)confirmed, and how, in session [sid].
 */
class VkAuthValidatePhoneCheckResponse(
    val status: Status,
    val sid: String,
    val phone: String,
    val canSkip: Boolean,
    val skipBehaviour: String? = null,
    val description: String? = null
) {
    enum class Status {
        /** Nothing to confirm. */
        VALIDATED,
        /** The account has no phone: one must be entered. */
        NEED_PHONE,
        /** The user is asked whether the phone is still theirs. */
        CONFIRM_PHONE,
        /** A code goes to the phone at once. */
        INSTANT
    }
}
