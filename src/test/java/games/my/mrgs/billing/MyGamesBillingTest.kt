/*
 * Tests the web-store back end of MRGSBilling, where products, region availability and purchase
 * verification come from the game server set up through MrgsTestRig.server rather than from a
 * store library. billing() offers gems on the server before loading products. availability waits
 * on the asynchronous isBillingAvailable callback and returns its value. A purchase opens
 * CustomTabActivity, and the payment page's answer returns as a deep link into that activity,
 * after which the server verifies it.
 */
package games.my.mrgs.billing

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import games.my.mrgs.MrgsTestRig
import games.my.mrgs.billing.internal.mygames.CustomTabActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MyGamesBillingTest {
    private val delegate = BillingRecorder()
    private val events get() = delegate.events
    private val server get() = MrgsTestRig.server
    private lateinit var game: Activity

    private fun billing(): MRGSBilling {
        server.offerMyGamesProduct("gems", "cons", "Gems", "1.99 USD")
        MrgsTestRig.start()
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        return delegate.facade(MRGSBilling.MYGAMES).also {
            it.requestProductsInfo(MRGSBillingEntities.MRGSBankProductsRequest().addProduct("gems", "cons").addProduct("gold", "cons"))
            MrgsTestRig.await { events.isNotEmpty() }
        }
    }

    /**
     * available stays null until the callback runs; await polls it, so the non-null assertion
     * after it holds once the callback has answered.
     */
    private fun availability(billing: MRGSBilling): Boolean {
        var available: Boolean? = null
        billing.isBillingAvailable(game) { available = it }
        MrgsTestRig.await { available != null }
        return available!!
    }

    @Test
    fun gameLoadsWebStoreProductsAndRegionAvailabilityThroughTheFacade() {
        // With the default locale in Canada and CA sold on the server, both the callback form and
        // the immediate form of isBillingAvailable answer true.
        Locale.setDefault(Locale.CANADA)
        server.sellMyGamesIn("CA")
        val billing = billing()
        assertEquals(listOf("gems"), delegate.products!!.products.map { it.sku })
        assertEquals(listOf("gold"), delegate.products!!.invalidProductIdentifiers)
        assertEquals("Gems", billing.getProductInfo("gems")!!.title)

        assertTrue(availability(billing))
        assertTrue(billing.isBillingAvailable(game))
    }

    @Test
    fun webStoreIsUnavailableWhereItDoesNotSell() {
        // Japan is never opened with sellMyGamesIn, so the region check answers false.
        Locale.setDefault(Locale.JAPAN)
        assertFalse(availability(billing()))
    }

    @Test
    fun gameAsksForTheRegionOfItsOwnStoreCountry() {
        // The store country is passed in lower case, and the answer returns it as DE with the
        // CUSTOM_STORE decision.
        server.sellMyGamesIn("DE")
        val billing = billing() as MRGSMyGamesBilling
        var result: MRGSMyGamesBillingRequestRegionResult? = null
        // An error answer is turned into an AssertionError carrying its text, so a refusal fails
        // the test instead of leaving result null until the wait gives up.
        billing.requestRegionAvailability(MRGSMyGamesBillingRequestRegionParams.newBuilder().setStoreCountryCode("de").build()) { r, e ->
            result = r ?: throw AssertionError(e!!.errorText)
        }
        MrgsTestRig.await { result != null }
        assertTrue(result!!.isAvailable)
        assertEquals("DE", result!!.countryCode)
        assertEquals(MRGSMyGamesBillingRequestRegionResult.AvailabilityDecision.CUSTOM_STORE, result!!.availabilityDecision)
    }

    @Test
    fun aPaidAnswerFromThePaymentPageIsRefusedByTheServerThatTookNoPayment() {
        val billing = billing()
        billing.buyItem("gems", "payload-1")
        // The started intent is taken right after buyItem with no wait, and the developer payload
        // travels in a bundle nested inside extra_params.
        val page = shadowOf(game).nextStartedActivity
        assertEquals(CustomTabActivity::class.java.name, page.component!!.className)
        assertEquals("payload-1", page.getBundleExtra("extra_params")!!.getBundle("extra_params.data")!!.getString("developer_payload"))

        // The answer claims success with token tok-1, but this test sets no paid answer on the
        // server. Verification therefore refuses it and the game hears failed for gems, while the
        // server log shows that the verify request carried the token.
        val answer = "result=" + Uri.encode("{\"status\":\"successfulPurchase\"}") + "&product_id=gems&market_purchase_token=tok-1"
        Robolectric.buildActivity(CustomTabActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("mygms-com.dalravia.utils://games.my.mrgs.billing?$answer")))
            .setup().destroy()
        // Idling the main looper runs the tasks queued while the activity opened and closed,
        // before the wait begins.
        shadowOf(Looper.getMainLooper()).idle()
        MrgsTestRig.await { events.contains("failed") }
        assertEquals("gems", delegate.results.single().productIdentifier)
        assertTrue(server.received().any { it.path.endsWith("/myGamesBilling/verifyPurchase/") && it.body.contains("tok-1") })
    }
}
