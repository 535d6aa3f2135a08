/*
 * Checks FinishAuthWithResultFunction, which is called with an access token and a UserAccount and
 * finishes AuthEntryActivity with RESULT_OK and a result intent. That intent holds the arguments
 * plus values from the activity's authState. The finish helper launches a fresh activity for each
 * call, sets authState, invokes the function and returns the intent, and the tests read the extras
 * by key. The oauthResult extra pairs the provider implied by the configured process type with the
 * link status.
 */
package ru.evtatia.sdk.auth.router.auth

import android.app.Activity
import android.content.Intent
import androidx.core.content.IntentCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.evtatia.sdk.auth.AuthEntryActivity
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.OauthResult
import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthServiceProvider

@RunWith(RobolectricTestRunner::class)
class FinishAuthWithResultTest {

    /**
     * Each call builds its own activity, so two calls in one test never share authState.
     */
    private fun finish(processType: Config.ProcessType, linkStatus: OauthResult.OauthLinkStatus?): Intent {
        val intent = Intent(RuntimeEnvironment.getApplication(), AuthEntryActivity::class.java)
            .putExtra(AuthEntryActivity.EXTRA_CONFIG, Config(Config.ProductType.OTHER, processType, "+70000000000", "help@example.org"))
        val activity = Robolectric.buildActivity(AuthEntryActivity::class.java, intent).setup().get()
        // Set after setup and before the function runs, because the function reads them when it
        // builds the result.
        activity.authState.tmxSessionId = "session-1"
        activity.authState.oauthLinkStatus = linkStatus
        // The function object is invoked directly through its invoke operator.
        FinishAuthWithResultFunction(activity)("token-1", UserAccount("u1", "user"))
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        return shadowOf(activity).resultIntent
    }

    @Test
    fun signInEndsWithTheTokenAccountAndSocialLinkOnTheActivityResult() {
        // LOGIN_VK makes VK the provider in the OauthResult, paired with the status set above.
        val result = finish(Config.ProcessType.LOGIN_VK, OauthResult.OauthLinkStatus.LINKED)
        assertEquals("token-1", result.getStringExtra("accessToken"))
        assertEquals("u1", IntentCompat.getParcelableExtra(result, "userAccount", UserAccount::class.java)!!.uid)
        assertEquals("session-1", result.getStringExtra("tmxSessionId"))
        assertEquals(
            OauthResult(OauthServiceProvider.VK, OauthResult.OauthLinkStatus.LINKED),
            IntentCompat.getParcelableExtra(result, "oauthResult", OauthResult::class.java),
        )
    }

    @Test
    fun noSocialResultWithoutASocialProcessOrALinkStatus() {
        // Both a social process type and a link status are needed: LOGIN with LINKED, and
        // LOGIN_ESIA with a null status, both leave oauthResult out.
        assertNull(IntentCompat.getParcelableExtra(finish(Config.ProcessType.LOGIN, OauthResult.OauthLinkStatus.LINKED), "oauthResult", OauthResult::class.java))
        assertNull(IntentCompat.getParcelableExtra(finish(Config.ProcessType.LOGIN_ESIA, null), "oauthResult", OauthResult::class.java))
    }
}
