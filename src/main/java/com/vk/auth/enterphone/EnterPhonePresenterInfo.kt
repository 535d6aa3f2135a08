package com.vk.auth.enterphone

import com.vk.auth.enterphone.choosecountry.Country

/**
 * The flow that the phone screen serves: a sign-in by phone (in session [Auth.authSid]), the
 * confirmation of the user's phone (in session [Validate.sid]) or a sign-up, with the country and
 * number already known.
 */
sealed class EnterPhonePresenterInfo {

    /** The session that the code request continues, if any. */
    open fun libverifySid(): String? = null

    class Auth(private val sid: String?) : EnterPhonePresenterInfo() {
        fun authSid(): String? = sid

        override fun libverifySid(): String? = sid
    }

    class Validate(private val sid: String, private val smsAllowed: Boolean) : EnterPhonePresenterInfo() {
        fun isSmsAllowed(): Boolean = smsAllowed

        override fun libverifySid(): String = sid
    }

    class SignUp(val country: Country?, val phone: String?) : EnterPhonePresenterInfo()
}
