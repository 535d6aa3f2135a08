package com.vk.auth.verification.base.states

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * How the code of a check reaches the user, by the [method] that the check screen names, and from when
 * ([resendAt], ms) a new code may be asked for.
 */
sealed class CodeState(val method: String) : Parcelable {
    abstract val resendAt: Long

    /** The code shows in the authenticator app, awaited since [time]. */
    @Parcelize
    class AppWait(val time: Long) : CodeState("app") {
        override val resendAt: Long get() = time
    }

    /** A push to the user's other device carries the code. */
    @Parcelize
    class PushWait(val time: Long, val codeLength: Int) : CodeState("push") {
        override val resendAt: Long get() = time
    }

    /** An SMS; a new one may be asked for after [delay] ms. */
    @Parcelize
    class SmsWait(val time: Long, val delay: Long) : CodeState("sms") {
        override val resendAt: Long get() = time + delay
    }

    /** A call whose number ends in the code; a new one may be asked for after [delay] ms. */
    @Parcelize
    class CallResetWait(val time: Long, val delay: Long) : CodeState("callreset") {
        override val resendAt: Long get() = time + delay
    }

    /** An e-mail carries a code of [codeLength] digits. */
    @Parcelize
    class EmailWait(val time: Long = System.currentTimeMillis(), val codeLength: Int = DEFAULT_CODE_LENGTH) : CodeState("email") {
        override val resendAt: Long get() = time + defaultDelay
    }

    /** A passkey on the device confirms the sign-in ([passkeyData]: what the server offers besides). */
    @Parcelize
    class Passkey(val passkeyData: String) : CodeState("passkey") {
        override val resendAt: Long get() = 0L
    }

    /** The access check's code was sent at [timestamp]; another may be asked for [delay] ms later. */
    @Parcelize
    class CheckAccess(val timestamp: Long = System.currentTimeMillis(), val delay: Long = defaultDelay) : CodeState("sms") {
        override val resendAt: Long get() = timestamp + delay
    }

    companion object {
        /** How long a code is awaited before a new one may be asked for, in ms. */
        const val defaultDelay = 60_000L

        // The length of a code that the server didn't tell
        const val DEFAULT_CODE_LENGTH = 6
    }

    // The state that the screen showed before this one (set as this one is applied)
    var previousState: CodeState? = null
}
