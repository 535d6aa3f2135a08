// Stand-in for the libverify phone-verification service (the device's SDK and its own verification server; not
// rebuilt). A check confirms the phone either by a call (where the phone's state may be read): the user calls a
// number that the service gives for the check, or by an SMS with a fresh code, kept in [sentSms] as the phone
// would receive it. The right code or the call to the right number confirms the phone for the check that the API
// named (its external id); the sign-in API asks the service's server which phone a check confirmed ([verifiedChecks]).
package com.vk.auth.verification.libverify

import android.content.Context
import com.vk.auth.main.LibverifyController
import com.vk.auth.verification.base.states.BaseCodeState
import com.vk.auth.verification.base.states.MethodSelectorCodeState
import kotlin.random.Random

class LibverifyControllerProviderImpl : LibverifyController {
    override fun isAvailable(): Boolean = true

    /** The SMS codes that each phone (as given) received, the latest last. */
    val sentSms = HashMap<String, MutableList<String>>()

    private var key: String? = null
    private var check: Pair<String, String>? = null
    private var state: BaseCodeState? = null
    private var code: String? = null
    private var listener: LibverifyController.Listener? = null

    override fun create(context: Context, key: String) {
        this.key = key
        state = null
        code = null
    }

    override fun start(phone: String, externalId: String, canWatchCalls: Boolean) {
        checkNotNull(key) { "No check was created" }
        check = externalId to phone.filter { it.isDigit() }
        val mask = phone.dropLast(2).replace(Regex("\\d"), "*") + phone.takeLast(2)
        state = if (canWatchCalls) {
            val number = "+7800" + (1_000_000 + Random.nextInt(9_000_000))
            MethodSelectorCodeState.LibverifyCallIn(number, System.currentTimeMillis() + CALL_WAIT_MS, mask, true)
        } else {
            val sms = (100000 + Random.nextInt(900000)).toString()
            code = sms
            sentSms.getOrPut(phone) { ArrayList() } += sms
            MethodSelectorCodeState.LibverifySms(sms.length, mask)
        }
        state?.let { listener?.onStateChanged(it) }
    }

    override fun setListener(listener: LibverifyController.Listener?) {
        this.listener = listener
        state?.let { listener?.onStateChanged(it) }
    }

    override fun onCodeEntered(code: String) {
        val sent = checkNotNull(this.code) { "No code was sent" }
        if (code == sent) verified() else listener?.onWrongCode()
    }

    override fun makeCall(phoneToCall: String) {
        val callIn = state as? MethodSelectorCodeState.LibverifyCallIn ?: return
        if (callIn.phoneToCall == phoneToCall && System.currentTimeMillis() < callIn.phoneToCallTimeoutTimestamp) verified()
    }

    override fun cancel() {
        key = null
        state = null
        code = null
        check = null
    }

    private fun verified() {
        check?.let { (externalId, phone) -> verifiedChecks[externalId] = phone }
        cancel()
        listener?.onVerified()
    }

    companion object {
        /** How long the number of a call check may be called. */
        private const val CALL_WAIT_MS = 120_000L

        /** The service's server: the phone (digits) that each check, by its external id, confirmed. */
        val verifiedChecks = java.util.concurrent.ConcurrentHashMap<String, String>()
    }
}
