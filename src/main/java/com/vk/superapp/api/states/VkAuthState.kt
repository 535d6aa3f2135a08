package com.vk.superapp.api.states

/**
 * What a sign-in request is made with: the login and password, and the session id of an earlier
 * step ([isPhoneSid] when that session confirmed a phone).
 */
class VkAuthState private constructor(
    val login: String,
    val password: String,
    val sid: String?,
    val isPhoneSid: Boolean
) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun create(login: String, password: String, sid: String?, isPhoneSid: Boolean = false): VkAuthState =
            VkAuthState(login, password, sid, isPhoneSid)
    }
}
