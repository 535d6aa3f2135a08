/*
 * Checks the compliance rules behind the agreement screen: when a publisher counts as new, which
 * field gives an agreement's date, how a failed update reports, and how HtmlPageBuilder fills the
 * page. center() starts the SDK first, because ComplianceCenter takes an EventTracker built on the
 * running service's host. storage is shared by the center and the test, so the agreements saved
 * here are what the center reads.
 */
package games.my.mrgs.gdpr.internal

import events.EventTracker
import games.my.mrgs.MRGService
import games.my.mrgs.MrgsTestRig
import games.my.mrgs.MrgsTestRig.await
import games.my.mrgs.MrgsTestRig.server
import games.my.mrgs.internal.MRGServiceImpl
import java.io.IOException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ComplianceRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val storage = AgreementStorage()

    private fun center(): ComplianceCenter {
        MrgsTestRig.start()
        return ComplianceCenter(storage, EventTracker((MRGService.getInstance() as MRGServiceImpl).host))
    }

    @Test
    fun newPublisherCountsOnlyPastTheFirstAgreementAndANewerPublisherVersion() {
        val center = center()
        // The cached compliance has version 4 and publisher B. An agreement of version 3 saved
        // under A counts as a new publisher. One of version 1 under A does not, since it is the
        // first agreement, and one of version 3 already under B does not either.
        storage.cacheCompliance(app, Compliance(JSONObject("""{"gdprVersion":4,"newPublisher":"B","changingGdprVersion":4}""")))
        storage.saveAgreement(app, 3, "A", true)
        assertTrue(center.hasNewPublisher(app))
        storage.saveAgreement(app, 1, "A", true)
        assertFalse(center.hasNewPublisher(app))
        storage.saveAgreement(app, 3, "B", true)
        assertFalse(center.hasNewPublisher(app))
    }

    @Test
    fun agreementDateIsTheServersTimeNotItsVersion() {
        // The date comes from gdprTime, so 1700000000 is read as the date, while gdprVersion 3
        // stays the version.
        val compliance = Compliance(JSONObject("""{"gdprVersion":3,"gdprTime":1700000000}"""))
        assertEquals(3, ComplianceAgreement(compliance).version)
        assertEquals(1700000000L, ComplianceAgreement(compliance).date)
    }

    @Test
    fun failedUpdateAnswersTheErrorAfterItsRetries() {
        val center = center()
        // Three failures cover all of the update's tries, so the callback ends with the
        // IOException instead of a compliance.
        server.failNext(3, "/gdpr/compliance/") // the update's three tries
        var error: Exception? = null
        center.update(app, MrgsTestRig.APP_ID) { _, e -> error = e }
        await { error != null }
        assertTrue(error is IOException)
    }

    @Test
    fun pageGetsTextsAndTheProjectOnItsLegalLinks() {
        // With the ko localization, the dollar-quoted header placeholder becomes its text wrapped
        // in a keep-all paragraph. The terms.php and privacy.php links get appId=7 as their first
        // query parameter, placed ahead of the existing lang.
        val html = "<h1>\$GDPR_HEADER\$</h1><a href=\"https://legal.example/pub/terms.php\">t</a>" +
            "<a href=\"https://legal.example/pub/privacy.php?lang=ko\">p</a>"
        val ko = Localization(JSONObject("""{"language":"KO","gdpr_header":"H"}"""))
        assertEquals(
            "<h1><p style=\"word-break: keep-all; margin: 0; padding: 0;\">H</p></h1>" +
                "<a href=\"https://legal.example/pub/terms.php?appId=7\">t</a>" +
                "<a href=\"https://legal.example/pub/privacy.php?appId=7&lang=ko\">p</a>",
            HtmlPageBuilder("7", "", html, null, ko).build(),
        )
    }
}
