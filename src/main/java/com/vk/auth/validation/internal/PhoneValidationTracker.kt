/*
 * Records registration-funnel analytics for the phone validation flow. Each instance method hands
 * a RegistrationFunnel event to trackAndRun. trackAndRun first reports the current canSkip flag as
 * a field of the ask-number screen, then fires that event. Set canSkip before these calls, because
 * it is read at call time. The companion functions report transitions or funnel events directly
 * and send no can-skip field.
 */
package com.vk.auth.validation.internal

import com.vk.auth.verification.base.stats.StatFieldSource
import com.vk.registration.funnels.RegistrationFunnel
import com.vk.registration.funnels.RegistrationFunnelsTracker
import com.vk.registration.funnels.toStatValue
import com.vk.stat.sak.scheme.SchemeStatSak

internal class PhoneValidationTracker() {

    /**
     * Read on each instance tracking call, so the value reported is whatever it holds at that
     * moment.
     */
    var canSkip = false

    fun trackUnlinkAlertClosed() {
        trackAndRun(RegistrationFunnel::onProceedToAlertUnlinkPhoneClosed)
    }

    fun trackErrorOpened() {
        trackAndRun(RegistrationFunnel::onPhoneValidationErrorOpened)
    }

    fun trackUnlinkAlertOpened() {
        trackAndRun(RegistrationFunnel::onProceedToAlertUnlinkPhoneOpened)
    }

    fun trackRevalidationOpened() {
        trackAndRun(RegistrationFunnel::onProceedToPhoneRevalidationOpened)
    }

    fun trackServiceLogout() {
        trackAndRun(RegistrationFunnel::onValidationServiceLogout)
    }

    fun trackRevalidationClosed() {
        trackAndRun(RegistrationFunnel::onPhoneRevalidationClosed)
    }

    // Reports the can-skip field for the ask-number screen before running the funnel event.
    private fun trackAndRun(run: () -> Unit, screen: SchemeStatSak.EventScreen? = null) {
        // None of the instance methods here pass a screen, so for them this step is skipped and
        // only the field and the event are sent.
        screen?.let {
            RegistrationFunnelsTracker.trackScreen(it)
        }
        // The field is sent before run is invoked, so the can-skip value is recorded ahead of the
        // funnel event it goes with.
        RegistrationFunnelsTracker.trackFields(SchemeStatSak.EventScreen.VERIFICATION_ASK_NUMBER, arrayListOf(CanSkipStatItem(canSkip).toStatItem()))
        run.invoke()
    }

    class CanSkipStatItem(private val canSkip: Boolean) : StatFieldSource {
        override fun toStatItem(): SchemeStatSak.RegistrationFieldItem {
            // Builds one CAN_SKIP field whose value comes from toStatValue on the stored flag.
            return SchemeStatSak.RegistrationFieldItem(SchemeStatSak.RegistrationFieldItem.Name.CAN_SKIP, "", "", canSkip.toStatValue())
        }
    }

    companion object {
        fun trackChangeAccountScreen() {
            RegistrationFunnelsTracker.trackTransition(SchemeStatSak.EventScreen.PHONE_CHANGE_ACCOUNT, SchemeStatSak.EventScreen.VERIFICATION_ASK_NUMBER)
        }

        fun trackPhoneRevalidationOpened() {
            RegistrationFunnel.showPhoneChangeAccount()
        }

        fun trackPhoneRevalidationClosed() {
            RegistrationFunnel.showPhoneVerificationSuccessAlert()
        }

        fun trackUnlinkAlertEvent() {
            RegistrationFunnel.showUnlinkPhoneSuccessAlert()
        }

        fun trackServiceLogoutEvent() {
            // Reports a transition with null for both the source and the target screen.
            RegistrationFunnelsTracker.trackTransition(screenFrom = null, screenTo = null)
        }
    }

}
