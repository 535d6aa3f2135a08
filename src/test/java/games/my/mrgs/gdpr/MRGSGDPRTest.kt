/*
 * Runs the GDPR agreement flow from the game's request to the server's record of acceptance. The
 * server publishes a version-2 agreement, showAgreementIfNeeded starts GDPRActivity, and the test
 * accepts through the page's JavaScript interface. The delegate collects the advertising flag and
 * fails the test on any error. The default locale, changed for the page's texts, is put back after
 * the test.
 */
package games.my.mrgs.gdpr

import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView
import games.my.mrgs.MRGSError
import games.my.mrgs.MrgsTestRig
import games.my.mrgs.MrgsTestRig.await
import games.my.mrgs.MrgsTestRig.server
import games.my.mrgs.gdpr.internal.GDPRActivity
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MRGSGDPRTest {
    private val defaultLocale = Locale.getDefault()

    @After
    fun restoreLocale() = Locale.setDefault(defaultLocale)

    @Test
    fun newAgreementIsShownAcceptedAndReported() {
        Locale.setDefault(Locale.GERMANY)
        MrgsTestRig.start()
        // Version 2 is what getAcceptedAgreement reports once the agreement is accepted.
        server.publishAgreement(2, "", 0)
        val app = RuntimeEnvironment.getApplication()
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        val answers = mutableListOf<Boolean>()
        val gdpr = MRGSGDPR.getInstance()
        gdpr.delegate = object : MRGSGDPR.MRGSGDPRDelegate {
            override fun userHasAcceptedGDPR(withAdvertising: Boolean) {
                answers.add(withAdvertising)
            }

            override fun errorShowingAgreement(error: MRGSError) = throw AssertionError(error.toString())
        }

        gdpr.showAgreementIfNeeded(game, MrgsTestRig.APP_ID)
        await { shadowOf(game).peekNextStartedActivity() != null }
        val screen = Robolectric.buildActivity(GDPRActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        // The WebView is the first child of the screen's content view, and the page was loaded
        // with loadDataWithBaseURL, so its HTML is read from the shadow and must hold the Accept
        // button and a terms link carrying appId=4242.
        val web = screen.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
        val page = shadowOf(web).lastLoadDataWithBaseURL.data
        assertTrue(page.contains(">Accept</button>") && page.contains("terms.php?appId=4242"))
        val bridge = shadowOf(web).getJavascriptInterface(GDPRActivity.JS_NAME)
        // The bridge's accept method is found by reflection and made accessible, then called with
        // true, which grants advertising consent.
        bridge.javaClass.getMethod("accept", Boolean::class.javaPrimitiveType).apply { isAccessible = true }.invoke(bridge, true)
        await { answers.isNotEmpty() }

        assertEquals(listOf(true), answers)
        // Acceptance is stored with its version and consent and the regulation reads GDPR; the
        // accept request is checked last, by polling the server log for a 200 answer.
        val accepted = gdpr.getAcceptedAgreement(app)!!
        assertEquals(2, accepted.version)
        assertTrue(accepted.isAdvertisingConsent)
        assertEquals(MRGSGDPRRegulation.GDPR, gdpr.getAgreement(app).regulation)
        await { server.received().any { it.path.endsWith("/gdpr/accept/") && it.status == 200 } }
    }
}
