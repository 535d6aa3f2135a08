package com.vk.auth.main

/**
 * What the sign-in screens learned so far: the password from saved credentials, the service token of a
 * sign-in through another service, how the sign-in
 * started, and whether it runs without a password.
 */
class SignUpDataHolder {
    var password: String? = null
    var serviceToken: String? = null
    var authMetaInfo: VkAuthMetaInfo = VkAuthMetaInfo()
    var authWithoutPassword: Boolean = false

    // superapp: the call form that the mini apps' exchange-token sign-in reads.
    fun authMetaInfo(): VkAuthMetaInfo = authMetaInfo

    // vkauth2: the login and session of the sign-in under way, where a screen kept them.
    var login: String? = null
    var sid: String? = null

    // vkauth: a sign-up that extends a token, and the validation session of the code check
    var isExtendTokenSignUp: Boolean = false
        private set
    var validationSid: String? = null
        private set

    fun setExtendTokenSignUp(value: Boolean) { isExtendTokenSignUp = value }

    fun setValidationInfo(sid: String?) { validationSid = sid }

    // superapp2: the e-mail that a sign-up's code check confirmed
    var email: String? = null
}
