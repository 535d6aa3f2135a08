package com.vk.auth.verification.base.states

/**
 * How the code of a check reaches the user, and since when it is awaited ([time], ms): by the
 * [method] that the check screen names.
 */
sealed class CodeState(val method: String) {
    /** The code shows in the authenticator app. */
    class AppWait(val time: Long) : CodeState("app")

    /** A push to the user's other device carries the code. */
    class PushWait(val time: Long, val codeLength: Int) : CodeState("push")

    /** An SMS; a new one may be asked for after [delay] ms. */
    class SmsWait(val time: Long, val delay: Long) : CodeState("sms")

    /** A call whose number ends in the code; a new one may be asked for after [delay] ms. */
    class CallResetWait(val time: Long, val delay: Long) : CodeState("callreset")

    /** An e-mail carries a code of [codeLength] digits. */
    class EmailWait(val time: Long, val codeLength: Int) : CodeState("email")

    /** A passkey on the device confirms the sign-in ([passkeyData]: what the server offers besides). */
    class Passkey(val passkeyData: String) : CodeState("passkey")

    companion object {
        /** How long a code is awaited before a new one may be asked for, in ms. */
        const val defaultDelay = 60_000L
    }
}
