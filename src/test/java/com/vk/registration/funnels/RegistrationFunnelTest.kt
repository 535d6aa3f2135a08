/*
 * Tests that the registration funnel passes screen transitions and tap events, with their fields,
 * to the tracker's event stream. The first test subscribes a test observer before the calls and
 * reads back exactly what was emitted. The second shows that a screen shown with no subscriber
 * still records its fields, where later lookups find them. Events sent after a subscriber attaches
 * arrive with only their own fields.
 */
package com.vk.registration.funnels

import com.vk.stat.sak.scheme.SchemeStatSak.EventScreen
import com.vk.stat.sak.scheme.SchemeStatSak.RegistrationFieldItem.Name
import com.vk.stat.sak.scheme.SchemeStatSak.TypeRegistrationItem.EventType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RegistrationFunnelTest {
    @Test
    fun screensAndEventsReachTheFunnelWithTheirFields() {
        // The observer subscribes before any funnel call, so every event those calls emit is
        // recorded in order.
        val events = RegistrationFunnelsTracker.events.test()
        RegistrationFunnel.showStartProceedAs(3)
        RegistrationFunnel.trackEntryConfirmTap("42", EventScreen.QR_CODE_ASK_CONFIRM, 7, true)
        // This call differs from the one above only in its screen argument. The size check below
        // allows only one tap event from the pair.
        RegistrationFunnel.trackEntryConfirmTap("42", EventScreen.START, 7, true)

        // Destructuring reads just the first two values, so the size assertion on the next line is
        // what catches an extra event.
        val (transition, tap) = events.values()
        assertEquals(2, events.values().size)
        assertEquals(EventScreen.START_PROCEED_AS, transition.screen)
        assertEquals("3", RegistrationFunnel.findFieldItem(Name.ACCOUNTS_CNT)!!.value)
        assertEquals(EventType.ENTRY_BY_QR_CODE_CONFIRM_TAP, tap.item!!.eventType)
        // The tap is reported on the screen last shown, START_PROCEED_AS, not on the screen passed
        // to the call.
        assertEquals(EventScreen.START_PROCEED_AS, tap.screen)
        // Field order is QR id, then app id 7 as text, then the multi-account selector with an
        // empty value, although true was passed.
        assertEquals(listOf(Name.QR_CODE_ID to "42", Name.APP_ID to "7", Name.AVAILABLE_MULTIACC_SELECTOR to ""),
            tap.fields.map { it.name to it.value })
        events.dispose()
    }

    @Test
    fun gatedScreensAreSkippedWhileNothingObservesTheFunnel() {
        RegistrationFunnel.showStartProceedAs(1)
        RegistrationFunnel.showCaptcha()
        // ACCOUNTS_CNT was stored even though nothing observed the stream when the screen was
        // shown.
        assertEquals("1", RegistrationFunnel.findFieldItem(Name.ACCOUNTS_CNT)!!.value)

        val events = RegistrationFunnelsTracker.events.test()
        RegistrationFunnel.trackCaptchaEvent(true)
        // single() fails unless exactly one event arrives. The captcha event carries only its
        // flag, written as text.
        assertEquals(listOf(Name.CAPTCHA to "true"), events.values().single().fields.map { it.name to it.value })
        events.dispose()
    }
}
