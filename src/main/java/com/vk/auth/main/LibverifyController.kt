package com.vk.auth.main

/**
 * Phone verification through the libverify service (silent SMS or call-in check).
 */
interface LibverifyController {
    fun isAvailable(): Boolean

    // The check that the libverify method selector drives
    /** Sets a new check up for the service that [key] names (the sign-in's by the phone alone, or its second factor). */
    fun create(context: android.content.Context, key: String)

    /**
     * Starts the check of [phone] that the API named [externalId]: with [canWatchCalls] (the phone's state may be read)
     * the user confirms it by calling the service's number, else by the code that an SMS brings.
     */
    fun start(phone: String, externalId: String, canWatchCalls: Boolean)

    /** [listener] hears the check from now on, its current state first; null while the screen is paused. */
    fun setListener(listener: Listener?)

    /** The user typed [code], the one that the SMS brought. */
    fun onCodeEntered(code: String)

    /** The user calls [phoneToCall] from the phone checked. */
    fun makeCall(phoneToCall: String)

    /** The check is given up. */
    fun cancel()

    /** What a check tells the screen. */
    interface Listener {
        /** The code now goes its way to the user as [state] says. */
        fun onStateChanged(state: com.vk.auth.verification.base.states.BaseCodeState)

        /** The phone is confirmed. */
        fun onVerified()

        /** The code typed is not the one sent. */
        fun onWrongCode()
    }
}
