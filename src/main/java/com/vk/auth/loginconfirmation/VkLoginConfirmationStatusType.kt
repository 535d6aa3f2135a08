package com.vk.auth.loginconfirmation

import com.vk.auth.common.R

/** The status that the login confirmation ends on, with its [text]; after an error the action can be repeated. */
internal enum class VkLoginConfirmationStatusType(val text: Int, val isError: Boolean = false) {
    SUCCESS_ALLOW(R.string.vk_auth_login_confirmation_success_allow),
    SUCCESS_DENY(R.string.vk_auth_login_confirmation_success_deny),
    ALREADY_CONFIRMED(R.string.vk_auth_login_confirmation_already_confirmed),
    ALREADY_ALLOWED(R.string.vk_auth_login_confirmation_already_allowed),
    ALREADY_DENIED(R.string.vk_auth_login_confirmation_already_denied),
    ERROR_ALLOW(R.string.vk_auth_login_confirmation_error_allow, true),
    ERROR_DENY(R.string.vk_auth_login_confirmation_error_deny, true),
    UNKNOWN_CONFIRMATION(R.string.vk_auth_login_confirmation_unknown)
}
