/*
 * Drives EntryPointActivity under Robolectric through a ComposeScreen, with the 2FA component
 * wired to a TwoFaServer. Each test registers the sessions a process id needs and launches the
 * activity with a LOGIN Config for that id. It then types the server's last sent code, clicks
 * Confirm and checks the shown texts. At the end it checks whether the activity finishes with
 * RESULT_OK. The component is installed by a field initializer before any test body runs, and one
 * test replaces it before calling start.
 */
package ru.evtatia.sdk.two_fa

import android.app.Activity
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.evtatia.sdk.ComposeScreen
import ru.evtatia.sdk.two_fa.api.ProcessType
import ru.evtatia.sdk.two_fa.domain.AuthenticatorRepository
import ru.evtatia.sdk.two_fa.domain.SessionType
import ru.evtatia.sdk.two_fa.stub.TwoFaServer
import java.io.IOException

/** The 2FA confirmation as the sign-in's ConfirmationContract starts it, against the 2FA server stand-in. */
@RunWith(RobolectricTestRunner::class)
class EntryPointActivityTest {
    /**
     * JUnit makes a new instance for each test, so every test gets a fresh server and points the
     * global EvtaTiaTwoFa.component at it before start.
     */
    private val server = TwoFaServer().also { s -> EvtaTiaTwoFa.component = ru.evtatia.sdk.two_fa.di.TwoFaComponent { s } }
    private lateinit var activity: EntryPointActivity
    /**
     * The lambda reads the lateinit activity only when the screen is used, so screen must not be
     * touched before start has assigned it.
     */
    private val screen = ComposeScreen { activity }

    private fun start(processId: String) {
        // Runs the activity through its full lifecycle with setup, passing the Config in
        // EXTRA_CONFIG.
        activity = Robolectric.buildActivity(
            EntryPointActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), EntryPointActivity::class.java).putExtra(EntryPointActivity.EXTRA_CONFIG, Config(processId, ProcessType.LOGIN)),
        ).setup().get()
    }

    @Test
    fun aCallThenTheEmailQueuedBehindItConfirmTheProcess() {
        // The call session comes first and the email session is queued behind it, so the first
        // screen asks for the last digits of the calling number.
        server.require("p1", SessionType.PHONE_CALL, SessionType.EMAIL)
        start("p1")
        assertTrue(screen.texts().toString(), "Last digits of the calling number" in screen.texts())
        // lastSentCode is read again after each confirm, by which time the server has sent the
        // code for the next session.
        screen.type(server.lastSentCode!!)
        screen.click("Confirm")
        assertTrue(screen.texts().toString(), "Code from the email" in screen.texts())
        screen.type(server.lastSentCode!!)
        screen.click("Confirm")
        // Lets the pending confirmation work run before the finishing and result checks.
        screen.idle()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun anSmsThenTheEmailQueuedBehindItConfirmTheProcess() {
        server.require("p3", SessionType.SMS, SessionType.EMAIL)
        start("p3")
        screen.type(server.lastSentCode!!)
        screen.click("Confirm")
        assertTrue(screen.texts().toString(), "Code from the email" in screen.texts())
        screen.type(server.lastSentCode!!)
        screen.click("Confirm")
        screen.idle()
        assertTrue(activity.isFinishing)
        // This checks on the server side that process p3 was confirmed, not only that the UI
        // closed.
        assertTrue(server.passed("p3"))
    }

    @Test
    fun aFailedFirstSendStillOffersToSendTheCodeAgain() {
        // Kotlin delegation forwards every repository call to the server except sendCode, which
        // throws, so the first send fails as the activity starts.
        EvtaTiaTwoFa.component = ru.evtatia.sdk.two_fa.di.TwoFaComponent {
            object : AuthenticatorRepository by server {
                override suspend fun sendCode(processId: String, type: SessionType): Int = throw IOException("offline")
            }
        }
        start("p4")
        // Even after the failed send the screen stays open and offers a resend.
        assertTrue(screen.texts().toString(), "Send the code again" in screen.texts())
    }

    @Test
    fun aWrongCodeIsShownAndTheConfirmationStaysOpen() {
        start("p2")
        // Picks a code that cannot match the one sent: 000000, or 111111 if 000000 happens to be
        // the real code.
        screen.type("000000".takeIf { it != server.lastSentCode } ?: "111111")
        screen.click("Confirm")
        assertTrue(screen.texts().toString(), "Wrong code" in screen.texts())
        assertFalse(activity.isFinishing)
    }
}
