package com.vk.auth.verification.base.controllers

import android.os.SystemClock
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import com.vk.auth.common.R

/**
 * The call-in panel of a code check: the number that the user calls to confirm the phone, how long it may be
 * called, and the button that makes the call ([makeCallListener]). It stands in [vsCallIn] or, for libverify's
 * own call-in, in [vsLibverifyCallIn]; the wait counts down while the screen is started.
 */
class CallInController(
    private val vsCallIn: ViewStub?,
    private val vsLibverifyCallIn: ViewStub?,
    private val makeCallListener: () -> Unit
) {
    private var panel: View? = null
    /** When the number lapses, on the clock that the screen's timers run on. */
    private var deadline = 0L
    private var started = false
    private val tick = object : Runnable {
        override fun run() {
            val panel = panel ?: return
            val seconds = ((deadline - SystemClock.uptimeMillis() + 999) / 1000).coerceAtLeast(0)
            panel.findViewById<TextView>(R.id.call_in_timer).text =
                panel.context.getString(R.string.vk_auth_call_in_timer, seconds)
            if (seconds == 0L) panel.findViewById<View>(R.id.call_in_make_call).isEnabled = false
            else if (started) panel.postDelayed(this, 1000)
        }
    }

    /** Shows the number [phoneToCall], callable until [callInPhoneTimeout] (ms). */
    fun show(phoneToCall: String, callInPhoneTimeout: Long, isLibverifyCallIn: Boolean, isMakeCallEnabled: Boolean) {
        hide()
        val panel = inflate(if (isLibverifyCallIn) vsLibverifyCallIn else vsCallIn) ?: return
        panel.visibility = View.VISIBLE
        panel.findViewById<TextView>(R.id.call_in_phone).text = panel.context.getString(R.string.vk_auth_call_in_phone, phoneToCall)
        panel.findViewById<View>(R.id.call_in_make_call).apply {
            isEnabled = isMakeCallEnabled
            setOnClickListener { makeCallListener() }
        }
        this.panel = panel
        deadline = SystemClock.uptimeMillis() + (callInPhoneTimeout - System.currentTimeMillis())
        tick.run()
    }

    fun hide() {
        panel?.removeCallbacks(tick)
        panel?.visibility = View.GONE
        panel = null
    }

    fun onStart() {
        started = true
        tick.run()
    }

    fun onStop() {
        started = false
        panel?.removeCallbacks(tick)
    }

    private val panels = HashMap<ViewStub, View>()

    /** A stub inflates once; its panel is kept for the next show. */
    private fun inflate(stub: ViewStub?): View? = stub?.let {
        panels.getOrPut(it) { it.layoutResource = R.layout.vk_auth_call_in; it.inflate() }
    }
}
