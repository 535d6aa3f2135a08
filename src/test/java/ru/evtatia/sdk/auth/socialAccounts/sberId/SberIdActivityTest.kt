/*
 * Runs SberIdActivity with a SberIdStandIn instance assigned to its static service before the
 * activity is built, then checks that the sign-in button finishes with RESULT_OK and a code the
 * service issued.
 */
package ru.evtatia.sdk.auth.socialAccounts.sberId

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.evtatia.sdk.ComposeScreen
import ru.evtatia.sdk.auth.socialAccounts.sberId.stub.SberIdStandIn

/** Sber ID sign-in through its activity and screen (with the top bar) against the Sber ID stand-in. */
@RunWith(RobolectricTestRunner::class)
class SberIdActivityTest {
    /**
     * The assignment must come before the next field builds the activity, so the activity uses
     * this instance.
     */
    private val sberId = SberIdStandIn().also { SberIdActivity.service = it }
    private val activity = Robolectric.buildActivity(SberIdActivity::class.java).setup().get()
    private val screen = ComposeScreen { activity }

    @Test
    fun signingInReturnsTheCodeSberIdIssued() {
        screen.click("Continue with Sber ID")
        // Lets the sign-in work complete before the result is read.
        screen.idle()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The returned code must be one of the codes this service issued.
        assertTrue(shadowOf(activity).resultIntent.getStringExtra(SberIdActivity.EXTRA_CODE) in sberId.issued)
    }
}
