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

    // The call form that the mini apps' exchange-token sign-in reads.
    fun authMetaInfo(): VkAuthMetaInfo = authMetaInfo

    // The login and session of the sign-in under way, where a screen kept them.
    var login: String? = null
    var sid: String? = null

    // A sign-up that extends a token, and the validation session of the code check
    var isExtendTokenSignUp: Boolean = false
        private set
    var validationSid: String? = null
        private set

    fun setExtendTokenSignUp(value: Boolean) { isExtendTokenSignUp = value }

    fun setValidationInfo(sid: String?) { validationSid = sid }

    // What the sign-up's password screen reads: the server's password rules, the password
    // and phone given so far, and the sign-up's session.
    var passwordRules: PasswordRules? = null
    var phone: String? = null

    fun getSignUpParams(): PasswordRules? = passwordRules
    fun getInitialPassword(): String? = password
    fun getPhoneNumber(): String? = phone
    fun getSignUpSession(): String? = sid

    /** The shortest password that the server takes, where it names one. */
    class PasswordRules(private val minLength: Int?) {
        fun getPasswordMinLength(): Int? = minLength
    }

    // The e-mail that a sign-up's code check confirmed
    var email: String? = null
}
