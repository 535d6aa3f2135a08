/*
 * Opens QrAuthActivity with a QR config and a process id, then checks the confirm and failure
 * screens and their result codes. The token comes from a full login run straight against the
 * server when the test instance is built. Two tests set the static componentFactory to a
 * QrAuthComponent over that server with the activity's access token, and @After restores it. The
 * last test leaves the defaults in place and expects them to share SignInServer.shared with
 * AuthEntryActivity.
 */
package ru.evtatia.sdk.auth.qrAuth

import android.app.Activity
import android.content.Intent
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.evtatia.sdk.ComposeScreen
import ru.evtatia.sdk.auth.AuthEntryActivity
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.api.login.model.LoginProcessSuccess
import ru.evtatia.sdk.auth.qrAuth.di.QrAuthComponent
import ru.evtatia.sdk.auth.stub.SignInServer

/** The QR sign-in confirmation as the host app opens it, against the sign-in server stand-in. */
@RunWith(RobolectricTestRunner::class)
class QrAuthActivityTest {
    private val defaultFactory = QrAuthActivity.componentFactory
    private val server = SignInServer().apply { addAccount("gamer", "secret") }
    /**
     * The server calls suspend, so the login runs under runBlocking; the cast throws if the
     * password step returns another outcome.
     */
    private val token = runBlocking {
        val id = server.startLogin().id
        server.enterIdentifier(id, "gamer")
        (server.enterPassword(id, "secret") as LoginProcessSuccess).accessToken
    }

    @After
    fun restoreTheDefaultServer() {
        QrAuthActivity.componentFactory = defaultFactory
    }

    private fun open(processId: String, accessToken: String = token): QrAuthActivity {
        // The QR config name "Web" shows up in the confirmation text.
        val config = Config(Config.ProductType.OTHER, Config.ProcessType.LOGIN, "", "", accessToken = accessToken, qrAuthConfig = Config.QrAuthConfig("Web"))
        return Robolectric.buildActivity(
            QrAuthActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), QrAuthActivity::class.java)
                .putExtra(QrAuthActivity.EXTRA_CONFIG, config).putExtra(QrAuthActivity.EXTRA_PROCESS_ID, processId),
        ).setup().get()
    }

    @Test
    fun confirmingTheScannedSignInEndsWithResultOk() {
        QrAuthActivity.componentFactory = { QrAuthComponent(server, it.accessToken) }
        // startQrSignIn hands back a process id the server knows, so confirming succeeds.
        val activity = open(server.startQrSignIn())
        val screen = ComposeScreen { activity }
        screen.click("Confirm")
        assertTrue(screen.texts().toString(), "Sign-in confirmed" in screen.texts() && "You are signed in to Web." in screen.texts())
        screen.click("Close")
        screen.idle()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun aProcessTheServerDoesNotKnowEndsOnTheFailureScreenWithResultCanceled() {
        QrAuthActivity.componentFactory = { QrAuthComponent(server, it.accessToken) }
        // An id the server never issued; confirming it leads to the failure screen.
        val activity = open("no-such-process")
        val screen = ComposeScreen { activity }
        screen.click("Confirm")
        assertTrue(screen.texts().toString(), "QR sign-in not confirmed" in screen.texts())
        screen.click("Close")
        screen.idle()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theActivitiesAtTheirDefaultsShareOneServer() {
        SignInServer.shared.addAccount("one-server", "secret")
        val signIn = Robolectric.buildActivity(
            AuthEntryActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), AuthEntryActivity::class.java)
                .putExtra(AuthEntryActivity.EXTRA_CONFIG, Config(Config.ProductType.OTHER, Config.ProcessType.LOGIN, "", "")),
        ).setup().get()
        ComposeScreen { signIn }.run { type("one-server"); click("Next"); type("secret"); click("Next"); idle() }
        // A token issued by the sign-in activity; the QR confirmation below succeeds only if the
        // QR side's default server accepts it.
        val accessToken = shadowOf(signIn).resultIntent.getStringExtra("accessToken")!!

        val activity = open(SignInServer.shared.startQrSignIn(), accessToken)
        val screen = ComposeScreen { activity }
        screen.click("Confirm")
        assertTrue(screen.texts().toString(), "Sign-in confirmed" in screen.texts())
    }
}
