/*
 * Signs in by login and password through the screens and checks the registration funnel events.
 * Exactly one event may carry a user id: AUTH_BY_LOGIN for user 42. It must come directly after
 * ACCESS_TOKEN_PROVIDED.
 */
package com.vk.auth

import com.vk.auth.main.SignInTest
import com.vk.auth.main.signInThroughScreens
import com.vk.dto.common.id.UserId
import com.vk.registration.funnels.RegistrationFunnelsTracker
import com.vk.stat.sak.scheme.SchemeStatSak.TypeRegistrationItem.EventType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthAnalyticsCompletedTest : SignInTest() {

    /** A sign-in by login and password through the sign-in screens ends in the funnel's by-login event for its user. */
    @Test
    fun signInByPasswordLogsTheFunnelEventOfItsSource() {
        // Subscribing before the host activity is built captures every event the sign-in emits.
        val events = RegistrationFunnelsTracker.events.test()
        val host = Robolectric.buildActivity(DefaultAuthActivity::class.java).setup().get()
        signInThroughScreens(host, "ann@example.org", "right-pass")
        assertEquals(listOf(UserId(42)), signedIn)
        // Events with a user id are the completion events; pairing type with id lets one
        // comparison check both.
        val completed = events.values().filter { it.userId != null }.map { it.item?.eventType to it.userId }
        assertEquals(listOf(EventType.AUTH_BY_LOGIN to 42L), completed)
        val tokenStep = events.values().indexOfFirst { it.item?.eventType == EventType.ACCESS_TOKEN_PROVIDED }
        // Example: if ACCESS_TOKEN_PROVIDED sits at index 3, the first event with a user id must
        // sit at index 4.
        assertEquals(tokenStep + 1, events.values().indexOfFirst { it.userId != null })
        events.dispose()
    }
}
