package com.vk.superapp.api.states

/**
 * What a sign-in request is made with: the login and password, and the session id of an earlier
 * step ([isPhoneSid] when that session confirmed a phone).
 */
class VkAuthState private constructor(
    val login: String,
    val password: String,
    val sid: String?,
    val isPhoneSid: Boolean,
    val serviceToken: String? = null
) {
    // The login and password typed, where there is a login
    val credentials: com.vk.superapp.api.dto.auth.VkAuthCredentials?
        get() = if (login.isEmpty()) null else com.vk.superapp.api.dto.auth.VkAuthCredentials(login, password)

    companion object {
        @JvmStatic
        @JvmOverloads
        fun create(login: String, password: String, sid: String?, isPhoneSid: Boolean = false): VkAuthState =
            VkAuthState(login, password, sid, isPhoneSid)

        /** A sign-in by [username] and [password], as the user of another service's [serviceToken] where given. */
        fun byPassword(username: String, password: String, serviceToken: String?): VkAuthState =
            VkAuthState(username, password, null, false, serviceToken)

        // The empty state of a sign-in by silent token, which carries no login.
        fun create(): VkAuthState = VkAuthState("", "", null, false)
    }
}
