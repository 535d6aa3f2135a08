/*
 * Tests the Credential Manager sign-in path of MRGSGoogleSignIn, with the device account set by
 * each test on SignInWithGoogleProvider. login() starts the rig, turns off the system credential
 * service and selects SignInOptions.CREDENTIALS. It then logs in from a fresh activity and waits
 * until either field below is set, and tests assert on those fields. signOut() runs after each
 * test, clearing the device account and signing out everywhere so that the next test starts with
 * nobody signed in.
 */
package games.my.mrgs.authentication.google.signin

import android.app.Activity
import android.content.Context
import games.my.mrgs.MRGSError
import games.my.mrgs.MrgsTestRig
import games.my.mrgs.MrgsTestRig.await
import games.my.mrgs.authentication.MRGSAuthenticationError
import games.my.mrgs.authentication.MRGSCredentials
import games.my.mrgs.authentication.MRGSLoginCallback
import mrgs.google.SignInWithGoogleProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowServiceManager

@RunWith(RobolectricTestRunner::class)
class MRGSGoogleSignInTest {
    /**
     * After login exactly one of credentials and error is expected to be set; while both are null
     * the wait keeps going.
     */
    private var credentials: MRGSCredentials? = null
    private var error: MRGSError? = null

    private fun login(): MRGSGoogleSignIn {
        MrgsTestRig.start()
        // This host has no Android 14 credential service, so Credential Manager takes the provider that the
        // manifest names (the sign-in stand-in), as on Android 13 and lower.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        val params = MRGSGoogleSignInParams.init("client-42.apps")
        // Replaces the params' default GAMES_SIGN_IN, so login goes through Credential Manager
        // instead of Play Games.
        params.signInOptions = MRGSGoogleSignInParams.SignInOptions.CREDENTIALS
        val signIn = MRGSGoogleSignIn.init(RuntimeEnvironment.getApplication(), params)
        val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        signIn.login(activity, object : MRGSLoginCallback {
            override fun onSuccess(credentials: MRGSCredentials) {
                this@MRGSGoogleSignInTest.credentials = credentials
            }

            override fun onError(error: MRGSError) {
                this@MRGSGoogleSignInTest.error = error
            }
        })
        await { credentials != null || error != null }
        return signIn
    }

    @After
    fun signOut() {
        SignInWithGoogleProvider.deviceAccount = null
        SignInWithGoogleProvider.signOutEverywhere()
    }

    @Test
    fun credentialManagerLoginHandsTheGoogleIdTokenToTheGame() {
        SignInWithGoogleProvider.deviceAccount = SignInWithGoogleProvider.Account("ann@example.org", "Ann", "Lee")
        val signIn = login()
        assertNull(error)
        assertEquals("google_credentials", credentials!!.socialId)
        assertEquals("ann@example.org", credentials!!.userId)
        assertEquals("Ann", credentials!!.user!!.firstName)
        val token = credentials!!.accessToken!!
        // Exactly two dots means three dot-separated segments, the shape of a JWT ID token.
        // expirationDate is in seconds, hence the current milliseconds are divided by 1000.
        assertTrue(token.accessToken!!.count { it == '.' } == 2)
        assertTrue(token.expirationDate > System.currentTimeMillis() / 1000L)
        assertEquals("google_credentials", signIn.socialId)
    }

    @Test
    fun noAccountEndsWithErrorAfterOneFallback() {
        login()
        assertNull(credentials)
        assertEquals(MRGSAuthenticationError.API_ERROR.code, error!!.errorCode)
    }

    @Test
    @Suppress("DEPRECATION")
    fun nullLoginTypeIsRefused() {
        val params = MRGSGoogleSignInParams.init("client-42.apps")
        // The setter is fetched by reflection so that a null can reach it. Method.invoke wraps
        // whatever the setter throws in an InvocationTargetException, which is why the assertion
        // looks at cause. loginType stays TOKEN, so the refused call leaves the value unchanged.
        val setter = MRGSGoogleSignInParams::class.java.getMethod("setLoginType", MRGSGoogleSignInParams.LoginType::class.java)
        val error = runCatching { setter.invoke(params, null) }.exceptionOrNull()
        assertTrue(error?.cause is NullPointerException)
        assertEquals(MRGSGoogleSignInParams.LoginType.TOKEN, params.loginType)
    }
}
