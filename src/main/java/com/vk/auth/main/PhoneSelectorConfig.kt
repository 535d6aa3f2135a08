package com.vk.auth.main

/**
 * Whether the system phone-number picker is offered on the phone screen.
 */
class PhoneSelectorConfig(val isEnabled: Boolean) {
    companion object {
        fun default(): PhoneSelectorConfig = PhoneSelectorConfig(isEnabled = true)
    }
}
