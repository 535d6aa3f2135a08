/*
 * Runs EsiaActivity with an EsiaStandIn instance assigned to its static service before the
 * activity is built, because setup creates the activity's content and the fields initialise in
 * order. Signing in must finish with RESULT_OK and a code that the service issued. The top bar's
 * Back must finish with RESULT_CANCELED.
 */
package ru.evtatia.sdk.auth.socialAccounts.esia

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.evtatia.sdk.ComposeScreen
import ru.evtatia.sdk.auth.socialAccounts.esia.stub.EsiaStandIn

/** ESIA sign-in through its activity's own content (root, theme, screen, top bar) against the ESIA stand-in. */
@RunWith(RobolectricTestRunner::class)
class EsiaActivityTest {
    /**
     * also assigns this instance to the static service, so the activity built on the next line
     * uses it.
     */
    private val esia = EsiaStandIn().also { EsiaActivity.service = it }
    private val activity = Robolectric.buildActivity(EsiaActivity::class.java).setup().get()
    private val screen = ComposeScreen { activity }

    @Test
    fun signingInReturnsTheCodeEsiaIssued() {
        screen.click("Sign in with Gosuslugi")
        // Lets the sign-in work complete before the result is read.
        screen.idle()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Membership in issued shows that the returned code came from this service and was not
        // made up by the activity.
        assertTrue(shadowOf(activity).resultIntent.getStringExtra(EsiaActivity.EXTRA_CODE) in esia.issued)
    }

    @Test
    fun backFromTheTopBarCancels() {
        screen.click("Back")
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }
}
