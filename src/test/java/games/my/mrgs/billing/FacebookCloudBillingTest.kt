/*
 * Drives the Facebook cloud-gaming back end of MRGSBilling through the facade under Robolectric,
 * with BillingRecorder standing in for the game and collecting callbacks in order. Each test sets
 * the store library's catalog and payment answer and the game server's payment answer. It then
 * calls billing(), which starts the SDK, sets a user, creates an activity and loads products, so
 * buying starts from loaded products. Every asynchronous step is followed by MrgsTestRig.await on
 * the recorded events. clearStore resets both payment answers, so one test's paid store does not
 * carry into the next.
 */
package games.my.mrgs.billing

import android.app.Activity
import com.facebook.gamingservices.cloudgaming.InAppPurchaseLibrary
import games.my.mrgs.MRGSUsers
import games.my.mrgs.MrgsTestRig
import mrgs.server.GameServicesServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FacebookCloudBillingTest {
    private val delegate = BillingRecorder()
    private val events get() = delegate.events
    private val results get() = delegate.results

    /**
     * The catalog holds gems and badge while the request names gems and gold, so the products
     * response lists gold as invalid and badge stays unrequested; the helper returns only once the
     * products callback has been recorded.
     */
    private fun billing(user: String? = "user-1"): MRGSBilling {
        InAppPurchaseLibrary.catalog["gems"] = JSONObject().put("productID", "gems").put("title", "Gems").put("price", "0.99").put("priceCurrencyCode", "USD")
        InAppPurchaseLibrary.catalog["badge"] = JSONObject().put("productID", "badge").put("title", "Badge").put("price", "1.99").put("priceCurrencyCode", "USD")
        MrgsTestRig.start()
        MRGSUsers.getInstance().setUserId(user)
        Robolectric.buildActivity(Activity::class.java).setup()
        return delegate.facade(MRGSBilling.FACEBOOK_CLOUD).also {
            it.requestProductsInfo(MRGSBillingEntities.MRGSBankProductsRequest().addProduct("gems", "cons").addProduct("gold", "cons"))
            MrgsTestRig.await { events.contains("products") }
        }
    }

    @After
    fun clearStore() {
        InAppPurchaseLibrary.reset()
        MrgsTestRig.server.payment = GameServicesServer.Payment { false }
    }

    @Test
    fun gameLoadsProductsBuysUnpaidAndRestoresThroughTheFacade() {
        val billing = billing()
        assertEquals("facebook-cloud", billing.billingName)
        assertEquals(listOf("gold"), delegate.products!!.invalidProductIdentifiers)
        assertEquals("cons", billing.getProductInfo("gems")!!.type)

        // With no payment answer set for the store, the purchase comes back cancelled for gems,
        // and its error carries the Facebook domain.
        billing.buyItem("gems", "payload-1")
        MrgsTestRig.await { events.contains("cancelled") }
        assertEquals("gems", results.single().productIdentifier)
        assertEquals("Facebook", results.single().error!!.domain)

        billing.restoreTransaction()
        MrgsTestRig.await { events.contains("restored") }
    }

    @Test
    fun paidPurchaseIsValidatedByTheServerThenConsumed() {
        InAppPurchaseLibrary.payment = InAppPurchaseLibrary.Payment { true }
        // The store and the server must both answer paid; the store's payment id then comes back
        // as the transaction id, along with the payload given to buyItem.
        MrgsTestRig.server.payment = GameServicesServer.Payment { true }
        val billing = billing()
        billing.buyItem("gems", "payload-2")
        MrgsTestRig.await { events.contains("success") }
        assertTrue(results.single().transaction!!.transactionId.startsWith("payment-"))
        assertEquals("payload-2", results.single().developerPayload)
    }

    @Test
    fun aCatalogProductThatWasNotRequestedCanStillBeBought() {
        InAppPurchaseLibrary.payment = InAppPurchaseLibrary.Payment { true }
        MrgsTestRig.server.payment = GameServicesServer.Payment { true }
        val billing = billing()
        // badge was never named in requestProductsInfo, yet being in the store's catalog is enough
        // for the purchase to succeed.
        billing.buyItem("badge")
        MrgsTestRig.await { events.contains("success") }
        assertEquals("badge", results.single().productIdentifier)
    }

    @Test
    fun purchasesNeedAKnownSkuAndAUser() {
        // With a null user id, the sku that was never loaded fails first; the loaded gems then
        // fails too, with error code 2, which makes results two long.
        val billing = billing(user = null)
        billing.buyItem("never-loaded")
        MrgsTestRig.await { events.contains("failed") }
        assertEquals("never-loaded", results.last().productIdentifier)
        billing.buyItem("gems")
        MrgsTestRig.await { results.size == 2 }
        assertEquals(2, results.last().error!!.errorCode)
    }
}
