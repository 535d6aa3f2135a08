package com.vk.superapp.api.exceptions

import com.vk.superapp.api.dto.auth.VkAuthCredentials

/**
 * A sign-in that the server refused for a reason a screen handles itself.
 */
sealed class AuthException(message: String?) : Exception(message) {

    /** The account is deactivated: [deactivationData] says why, [credentials] are those it was tried with. */
    class DeactivatedUserException(
        private val deactivationData: String?,
        val credentials: VkAuthCredentials?
    ) : AuthException(deactivationData) {
        fun deactivationData(): String? = deactivationData
    }
}
