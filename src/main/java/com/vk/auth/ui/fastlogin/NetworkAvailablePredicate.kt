package com.vk.auth.ui.fastlogin

import com.vk.core.utils.newtork.NetworkStatus
import i9.j_2

object NetworkAvailablePredicate : j_2<Any?> {
    /**
     * True only for NetworkStatus.Available; every other value, null included, returns false.
     */
    override fun test(t: Any?): Boolean = t is NetworkStatus.Available
}
