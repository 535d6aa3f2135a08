package ru.evtatia.sdk.auth.qrAuth

import android.app.Activity
import android.content.Intent
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.evtatia.sdk.ComposeScreen
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.api.login.model.LoginProcessSuccess
import ru.evtatia.sdk.auth.qrAuth.di.QrAuthComponent
import ru.evtatia.sdk.auth.stub.SignInServer

/** The QR sign-in confirmation as the host app opens it, against the sign-in server stand-in. */
@RunWith(RobolectricTestRunner::class)
class QrAuthActivityTest {
    private val server = SignInServer().apply { addAccount("gamer", "secret") }
    private val token = runBlocking {
        val id = server.startLogin().id
        server.enterIdentifier(id, "gamer")
        (server.enterPassword(id, "secret") as LoginProcessSuccess).accessToken
    }

    private fun open(processId: String): QrAuthActivity {
        QrAuthActivity.componentFactory = { QrAuthComponent(server, it.accessToken) }
        val config = Config(Config.ProductType.OTHER, Config.ProcessType.LOGIN, "", "", accessToken = token, qrAuthConfig = Config.QrAuthConfig("Web"))
        return Robolectric.buildActivity(
            QrAuthActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), QrAuthActivity::class.java)
                .putExtra(QrAuthActivity.EXTRA_CONFIG, config).putExtra(QrAuthActivity.EXTRA_PROCESS_ID, processId),
        ).setup().get()
    }

    @Test
    fun confirmingTheScannedSignInEndsWithResultOk() {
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
        val activity = open("no-such-process")
        val screen = ComposeScreen { activity }
        screen.click("Confirm")
        assertTrue(screen.texts().toString(), "QR sign-in not confirmed" in screen.texts())
        screen.click("Close")
        screen.idle()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }
}
