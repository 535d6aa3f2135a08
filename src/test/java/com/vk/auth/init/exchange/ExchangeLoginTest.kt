/*
 * Tests the exchange-login screen, which lists the accounts an AuthUserSource supplies and signs
 * in with the chosen user's exchange token. openWith sets that source as the silent auth provider
 * and asks the router to open the screen. It then builds DefaultAuthActivity from the intent that
 * was started. The superclass setup gives user 42 a server-side name, which the carousel is
 * expected to show. Cases: a valid token signs in, a refused token shows a toast and reloads the
 * users, and an empty or failing user list falls back to the login screen.
 */
package com.vk.auth.init.exchange

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.vk.auth.DefaultAuthActivity
import com.vk.auth.common.R
import com.vk.auth.main.AuthUserSource
import com.vk.auth.main.VkClientAuthLib
import com.vk.auth.main.SignInTest
import com.vk.auth.main.initAuthLibForTest
import com.vk.auth.ui.carousel.UserCarouselView
import com.vk.dto.common.id.UserId
import com.vk.superapp.bridges.SuperappBridges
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
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ExchangeLoginTest : SignInTest({ setName(UserId(42), "Anna", "Lee") }) {
    /** The client's accounts on the device, as a host keeps them; [loads] counts the screen's requests. */
    private class DeviceUsers(private val list: MutableList<AuthUserSource.AuthUserInfo>) : AuthUserSource {
        var loads = 0
        override fun getUsers(): List<AuthUserSource.AuthUserInfo> = list.toList().also { loads++ }
        override fun removeUser(context: Context, userId: UserId) { list.removeAll { it.userId == userId } }
    }

    @Before
    fun start() {
        // The host's session token is set before any screen opens.
        SuperappBridges.superappApi.setAccessToken("host-session")
    }

    private var host: org.robolectric.android.controller.ActivityController<DefaultAuthActivity>? = null

    @After
    fun reset() {
        host?.destroy()
    }

    /** The host opens the screen through the router, as the screen opener does. */
    private fun openWith(users: AuthUserSource): DefaultAuthActivity {
        // initAuthLibForTest runs in each test with that test's source, so each screen sees only
        // its own users.
        initAuthLibForTest(app) { setSilentAuthProvider(users) }
        VkClientAuthLib.authRouter.openExchangeUsers()
        host = Robolectric.buildActivity(DefaultAuthActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return host!!.get()
    }

    // Only the token differs between tests; the stored name is what the device holds before any
    // refresh.
    private fun annWith(token: String) = AuthUserSource.AuthUserInfo(UserId(42), "Ann Lee", "+79001234567", null, token)

    private fun carouselNames(activity: DefaultAuthActivity): List<String> {
        val carousel = activity.findViewById<UserCarouselView>(R.id.user_carousel)
        // View holders exist only after layout, so the carousel is measured and laid out by hand
        // at 1000x400 before its rows are read.
        carousel.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        carousel.layout(0, 0, 1000, 400)
        return (0 until carousel.adapter!!.itemCount).map {
            carousel.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.user_name).text.toString()
        }
    }

    @Test
    fun continueSignsInAsTheListedUserWithTheirExchangeToken() {
        // issueExchangeToken returns a token the server accepts for user 42.
        val activity = openWith(DeviceUsers(mutableListOf(annWith(server.issueExchangeToken(UserId(42))))))
        val button = activity.findViewById<TextView>(R.id.continue_btn)
        assertEquals("Continue", button.text.toString())
        // The token's info from the API refreshes the user's name.
        assertEquals(listOf("Anna Lee"), carouselNames(activity))

        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(UserId(42)), signedIn)
    }

    @Test
    fun aRefusedTokenShowsTheErrorAndReloadsTheUsers() {
        // A token the server never issued, so the exchange is refused.
        val users = DeviceUsers(mutableListOf(annWith("never-issued")))
        val activity = openWith(users)
        // Loads made while the screen opened are counted first, so the assertion below sees only
        // the reload after the failure.
        val loadsBefore = users.loads

        activity.findViewById<View>(R.id.continue_btn).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(signedIn.isEmpty())
        assertNotNull(ShadowToast.getTextOfLatestToast())
        assertEquals(loadsBefore + 1, users.loads)
    }

    @Test
    fun withNoUsersOnTheDeviceTheLoginScreenOpens() {
        val activity = openWith(DeviceUsers(mutableListOf()))
        // idleFor advances the main looper's clock by 50 ms, so work posted with a delay runs as
        // well as work already pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

        assertNotNull(activity.findViewById<View>(R.id.email_or_phone))
    }

    @Test
    fun aFailedLoadOfTheDeviceUsersOpensTheLoginScreen() {
        val activity = openWith(object : AuthUserSource {
            // Throwing from getUsers makes the load fail; the screen is expected to fall back to
            // the login field.
            override fun getUsers(): List<AuthUserSource.AuthUserInfo> = throw java.io.IOException("no network")
        })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

        assertNotNull(activity.findViewById<View>(R.id.email_or_phone))
    }
}
