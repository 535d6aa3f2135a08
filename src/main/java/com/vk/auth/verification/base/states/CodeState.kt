package com.vk.auth.verification.base.states

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The code-check screen's state: when a new code may be asked for. */
sealed class CodeState : Parcelable {
    /** The time (ms) from which a new code may be asked for. */
    abstract val resendAt: Long

    /** The access check's code was sent at [timestamp]; another may be asked for [delay] ms later. */
    @Parcelize
    class CheckAccess(val timestamp: Long = System.currentTimeMillis(), val delay: Long = getDefaultDelay()) : CodeState() {
        override val resendAt: Long get() = timestamp + delay
    }

    companion object {
        fun getDefaultDelay(): Long = 60_000L
    }
}
