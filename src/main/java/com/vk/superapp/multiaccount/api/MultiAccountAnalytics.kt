package com.vk.superapp.multiaccount.api

import com.vk.dto.common.id.UserId
import com.vk.registration.funnels.RegistrationFunnelsTracker
import com.vk.stat.sak.scheme.SchemeStatSak

/** The events of the multi-account screens. */
interface MultiAccountAnalytics {
    /** [eventType] on [screen], about the account [targetUserId], with its [extraFields] (null: none). */
    class Event(
        val screen: SchemeStatSak.EventScreen,
        val eventType: SchemeStatSak.TypeRegistrationItem.EventType,
        val targetUserId: UserId,
        val extraFields: List<SchemeStatSak.RegistrationFieldItem?>
    )

    fun track(event: Event)

    /** The events go to the registration funnel, on their own screen. */
    object Funnel : MultiAccountAnalytics {
        override fun track(event: Event) =
            RegistrationFunnelsTracker.trackUserEvent(event.screen, event.eventType, event.extraFields.filterNotNull(), event.targetUserId.value)
    }
}
