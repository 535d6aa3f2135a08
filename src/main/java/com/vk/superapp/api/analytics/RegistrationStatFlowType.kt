package com.vk.superapp.api.analytics

/** The sign-in or registration flow that the stats report. */
enum class RegistrationStatFlowType {
    AUTH_WITHOUT_PASSWORD, TG_FLOW
}
