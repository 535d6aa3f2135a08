/*
 * An EventFilter that passes every call to one filter, chosen on first use: SakEventFilter when
 * SuperappBrowserCore reports the feature enabled, otherwise VkEventFilter. The choice then stays
 * fixed for this instance.
 */
package com.vk.auth.internal

import com.vk.stat.model.StatEvent
import com.vk.stat.sak.SakEventFilter
import com.vk.stat.utils.EventFilter
import com.vk.stat.utils.VkEventFilter
import com.vk.superapp.SuperappBrowserCore

internal class DefaultEventFilter : EventFilter {

    private val filter = lazy {
        if (SuperappBrowserCore.isFeatureEnabled()) {
            SakEventFilter()
        } else {
            VkEventFilter()
        }
    }
    override val isEnabled: Boolean
        get() = filter.value.isEnabled

    override fun accept(event: StatEvent, anonymousEvent: Boolean): Boolean {
        return filter.value.accept(event, anonymousEvent)
    }

    override val isBlocked: Boolean
        get() = filter.value.isBlocked

    override fun clear() {
        filter.value.clear()
    }
}
