package com.vk.registration.funnels

import com.vk.stat.sak.scheme.SchemeStatSak.EventScreen

/** A screen that names itself in the registration funnel's events. */
interface RegistrationFunnelScreenProvider {
    val eventScreen: EventScreen

    val currentScreen: EventScreen get() = eventScreen
}

/** The same, as the confirmation sheets name it. */
typealias RegistrationFunnel2 = RegistrationFunnelScreenProvider
