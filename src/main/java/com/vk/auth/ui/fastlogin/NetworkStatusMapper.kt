/*
 * Casts any value to NetworkStatus.Available; any other value throws ClassCastException, so inputs
 * must first be filtered, as NetworkAvailablePredicate does.
 */
package com.vk.auth.ui.fastlogin

import com.vk.core.utils.newtork.NetworkStatus
import io.reactivex.rxjava3.functions.Function

object NetworkStatusMapper : Function<Any, NetworkStatus.Available> {
    override fun apply(t: Any): NetworkStatus.Available = t as NetworkStatus.Available
}
