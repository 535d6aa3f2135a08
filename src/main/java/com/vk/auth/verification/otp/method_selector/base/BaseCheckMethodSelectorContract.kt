package com.vk.auth.verification.otp.method_selector.base

import com.vk.auth.verification.base.BaseCheckContract

/** A method selector's presenter as its screen sees it: a code check that follows the screen's pause and resume. */
interface BaseCheckMethodSelectorContract<V : BaseCheckMethodSelectorView> : BaseCheckContract<V> {
    fun onPause()
    fun onResume()
}
