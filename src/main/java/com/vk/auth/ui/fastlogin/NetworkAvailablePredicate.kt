package com.vk.auth.ui.fastlogin

import com.vk.core.utils.newtork.NetworkStatus
import io.reactivex.rxjava3.functions.Predicate

object NetworkAvailablePredicate : Predicate<Any> {
    /**
     * True only for NetworkStatus.Available; every other value returns false.
     */
    override fun test(t: Any): Boolean = t is NetworkStatus.Available
}
