/*
 * Drives the multi-account exchange screen of a Robolectric DefaultAuthActivity while user 42 is
 * already signed in and users 42 and 43 are both known on the device, then checks what the
 * carousel offers, who ends up signed in and which funnel events are recorded. The @Before steps
 * run in a set order: the session, then the device-user list and library init, then the router
 * request, and finally the activity built from the intent that the router started. Funnel events
 * are collected into one list from construction onward, and the subscription is disposed in
 * @After. SignInTest supplies the server, with account 43 registered on it, and the signedIn list.
 */
package com.vk.auth.init.exchange2

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.vk.api.sdk.VK
import com.vk.auth.DefaultAuthActivity
import com.vk.auth.api.standin.SignInApiServer
import com.vk.auth.common.R
import com.vk.auth.main.AuthUserSource
import com.vk.auth.main.SignInTest
import com.vk.auth.main.VkClientAuthLib
import com.vk.auth.main.initAuthLibForTest
import com.vk.auth.screendata.MultiAccountData
import com.vk.auth.ui.carousel.UserCarouselView
import com.vk.dto.common.id.UserId
import com.vk.registration.funnels.RegistrationFunnelsTracker
import com.vk.stat.sak.scheme.SchemeStatSak.EventScreen
import com.vk.stat.sak.scheme.SchemeStatSak.TypeRegistrationItem.EventType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExchangeLoginPresenter2Test : SignInTest({
    /**
     * Adds account 43 to the server beside the base account 42; the continue test expects 43 to be
     * the one signed in.
     */
    register(SignInApiServer.Account(UserId(43), "79007654321", "bob@example.org", "bob-pass"))
    setName(UserId(43), "Bob", "Ray")
}) {
    // Serves a fixed list as the device's known users; removal does nothing, so the list stays the
    // same for the whole test.
    private class DeviceUsers(private val list: List<AuthUserSource.AuthUserInfo>) : AuthUserSource {
        override fun getUsers(): List<AuthUserSource.AuthUserInfo> = list
        override fun removeUser(context: Context, userId: UserId) = Unit
    }

    private val events = mutableListOf<RegistrationFunnelsTracker.Event>()
    // Subscribing at construction also captures events sent during @Before, and the first test's
    // transition check relies on them.
    private val listening = RegistrationFunnelsTracker.events.subscribe { events += it }
    private var host: org.robolectric.android.controller.ActivityController<DefaultAuthActivity>? = null

    /** Ann is signed in on the device, where Bob signed in before; she adds an account. */
    @Before
    fun openAsAnnAddingAnAccount() {
        // The session for user 42 is set in the SDK and in the superapp bridge with the same token
        // before the library is initialised.
        VK.y(UserId(42), "ann-session", null, 0, 0, true)
        com.vk.superapp.bridges.SuperappBridges.superappApi.setAccessToken("ann-session")
        // Each device user carries an exchange token that the server issued for that user's id.
        val users = DeviceUsers(listOf(
            AuthUserSource.AuthUserInfo(UserId(42), "Ann Lee", "+79001234567", null, server.issueExchangeToken(UserId(42))),
            AuthUserSource.AuthUserInfo(UserId(43), "Bob Ray", "+79007654321", null, server.issueExchangeToken(UserId(43)))
        ))
        initAuthLibForTest(app) { setSilentAuthProvider(users) }
        // Lists 42 as the account already present; the first test then expects the carousel to
        // hold only 43.
        VkClientAuthLib.authRouter.openExchangeUsersFromMultiAccount(MultiAccountData(listOf("42"), forceLanding = false))
        // The router only starts an intent, so the activity is built from the next started intent
        // on the application shadow, which needs the router call to come first.
        host = Robolectric.buildActivity(DefaultAuthActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        // Runs the queued main-looper work so the screen and its first events exist before any
        // test looks.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun close() {
        host?.destroy()
        // Disposing stops events from later tests reaching this instance's list.
        listening.dispose()
    }

    // Keeps only EVENT-kind entries whose item has the given type; TRANSITION entries and entries
    // without an item are dropped.
    private fun tapped(type: EventType) = events.filter { it.kind == RegistrationFunnelsTracker.Kind.EVENT && it.item?.eventType == type }

    @Test
    fun continueAddsTheOtherDeviceAccountAndReportsIt() {
        val activity = host!!.get()
        val carousel = activity.findViewById<UserCarouselView>(R.id.user_carousel)
        // The carousel has no view holders until it is measured and laid out; an exact 1000x400
        // pass lets position 0 be bound for the name check.
        carousel.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        carousel.layout(0, 0, 1000, 400)
        // Ann is signed in already, so only Bob is offered.
        assertEquals(1, carousel.adapter!!.itemCount)
        assertEquals("Bob Ray", carousel.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.user_name).text.toString())
        // The transition to the add-account screen is already recorded during setup, before any
        // tap.
        assertTrue(events.any { it.kind == RegistrationFunnelsTracker.Kind.TRANSITION && it.screen == EventScreen.MULTI_ACC_ADD_ACCOUNT })

        activity.findViewById<View>(R.id.continue_btn).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // Continuing with the only offered user signs in 43, and the listeners hear it exactly
        // once.
        assertEquals(listOf(UserId(43)), signedIn)
        // single() also fails if the tap was recorded more than once.
        assertEquals(EventScreen.MULTI_ACC_ADD_ACCOUNT, tapped(EventType.MULTI_ACC_ADD_ACCOUNT_TAP).single().screen)
    }

    @Test
    fun anotherAccountOpensTheLoginScreenAndReportsIt() {
        val activity = host!!.get()
        activity.findViewById<View>(R.id.use_another_account).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // The event is about Ann, the account it is added to.
        assertEquals(42L, tapped(EventType.MULTIACC_ADD_ANOTHER_ACCOUNT_TAP).single().userId)
        // The login field is present only after the login screen replaced the carousel, and nobody
        // was signed in along the way.
        assertNotNull(activity.findViewById<View>(R.id.email_or_phone))
        assertTrue(signedIn.isEmpty())
    }
}
