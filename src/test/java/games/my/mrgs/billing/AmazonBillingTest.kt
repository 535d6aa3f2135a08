/*
 * Tests the Amazon path of MRGSBilling. Each test sets PurchasingService's catalog and payment
 * rule, and the rig's server decides which receipts it has a payment for. BillingRecorder captures
 * delegate callbacks as event names, together with the products answer and the purchase results.
 * billing() starts the rig, sets up an activity and gets the facade for AMAZON. Products are
 * requested before buyItem, since buying a product that was never loaded fails with
 * UNKNOWN_PRODUCT. clearStore resets the catalog and both payment rules after each test, because
 * they live on shared objects and would otherwise carry into the next test.
 */
package games.my.mrgs.billing

import android.app.Activity
import com.amazon.device.iap.PurchasingService
import com.amazon.device.iap.model.Product
import com.amazon.device.iap.model.ProductType
import com.dalravia.utils.DomovoyHuaweiActivity
import games.my.mrgs.MrgsTestRig
import mrgs.server.GameServicesServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AmazonBillingTest {
    /**
     * One recorder per test instance; the three getters below read its current state.
     */
    private val delegate = BillingRecorder()
    private val events get() = delegate.events
    private val results get() = delegate.results
    private val products get() = delegate.products

    private fun billing(): MRGSBilling {
        MrgsTestRig.start()
        Robolectric.buildActivity(Activity::class.java).setup()
        return delegate.facade(MRGSBilling.AMAZON)
    }

    @After
    fun clearStore() {
        PurchasingService.catalog.clear()
        // The default rules refuse payment, so a test that sets none gets unpaid purchases and
        // refused receipts.
        PurchasingService.payment = PurchasingService.Payment { false }
        MrgsTestRig.server.payment = GameServicesServer.Payment { false }
    }

    @Test
    fun paidPurchaseIsFulfilledOnceTheServerAnswersItsReceipt() {
        PurchasingService.catalog["pass"] = Product("pass", ProductType.ENTITLED, "Pass", "Season pass", "4.99")
        PurchasingService.payment = PurchasingService.Payment { true }
        // The server accepts only receipts whose transactionId starts with "receipt-".
        MrgsTestRig.server.payment = GameServicesServer.Payment { it.getString("transactionId").startsWith("receipt-") }
        val billing = billing()
        billing.requestProductsInfo(MRGSBillingEntities.MRGSBankProductsRequest().addProduct("pass", "nonc"))
        MrgsTestRig.await { events.contains("products") }

        billing.buyItem("pass", "payload-2")
        MrgsTestRig.await { events.contains("success") }
        assertEquals("pass", results.single().productIdentifier)
        assertTrue(results.single().transaction!!.transactionId.startsWith("receipt-"))
    }

    @Test
    fun onTheNextStartAnOwnedItemIsRestoredThroughTheServerAfterTheProducts() {
        PurchasingService.catalog["pass"] = Product("pass", ProductType.ENTITLED, "Pass", "Season pass", "4.99")
        PurchasingService.payment = PurchasingService.Payment { true }
        MrgsTestRig.server.payment = GameServicesServer.Payment { true }
        val request = MRGSBillingEntities.MRGSBankProductsRequest().addProduct("pass", "nonc")
        billing().requestProductsInfo(request)
        MrgsTestRig.await { events.contains("products") }
        MRGSBilling.getInstance().buyItem("pass")
        MrgsTestRig.await { events.contains("success") }

        // A second recorder and facade act as the game's next start. autoRestoreTransactions(true)
        // is set before requestProductsInfo, so restoring follows the products answer.
        val next = BillingRecorder()
        next.facade(MRGSBilling.AMAZON).apply { autoRestoreTransactions(true) }.requestProductsInfo(request)
        MrgsTestRig.await { next.events.contains("restored") }
        // The store keeps what earlier purchases in this run granted: each comes back before "restored".
        assertEquals(listOf("products", "restored"), next.events.filter { it != "success" })
        assertEquals("restored", next.events.last())
        // At least one restored result must carry the same transaction id as the purchase made
        // before.
        assertTrue(next.results.any { it.transaction!!.transactionId == results.single().transaction!!.transactionId })
    }

    @Test
    fun aReceiptTheServerHasNoPaymentForIsRefused() {
        PurchasingService.catalog["pass"] = Product("pass", ProductType.ENTITLED, "Pass", "Season pass", "4.99")
        PurchasingService.payment = PurchasingService.Payment { true }
        val billing = billing()
        billing.requestProductsInfo(MRGSBillingEntities.MRGSBankProductsRequest().addProduct("pass", "nonc"))
        MrgsTestRig.await { events.contains("products") }

        billing.buyItem("pass")
        MrgsTestRig.await { events.contains("failed") }
        // The server's payment rule is left at its refusing default here, so the receipt fails
        // with this text and no success event appears.
        assertTrue(results.single().error!!.errorText.startsWith("no payment for transaction receipt-"))
        assertTrue(events.none { it == "success" })
    }

    @Test
    fun theFirstBuyFromTheResumedLauncherRunsTheStoresFlow() {
        PurchasingService.catalog["gems"] = Product("gems", ProductType.CONSUMABLE, "Gems", "100 gems", "0.99")
        // The rig starts with this launcher activity as its context. No payment rule is set, so
        // the buy fails in the Amazon domain.
        val launcher = Robolectric.buildActivity(DomovoyHuaweiActivity::class.java).setup().get()
        MrgsTestRig.start(context = launcher)
        val billing = delegate.facade(MRGSBilling.AMAZON)
        billing.requestProductsInfo(MRGSBillingEntities.MRGSBankProductsRequest().addProduct("gems", "cons"))
        MrgsTestRig.await { events.contains("products") }
        billing.buyItem("gems")
        MrgsTestRig.await { events.contains("failed") }
        assertEquals("Amazon", results.single().error!!.domain)
    }

    @Test
    fun gameLoadsProductsBuysUnpaidAndRestoresThroughTheFacade() {
        PurchasingService.catalog["gems"] = Product("gems", ProductType.CONSUMABLE, "Gems", "100 gems", "0.99")
        val billing = billing()
        assertEquals("amazon", billing.billingName)

        billing.requestProductsInfo(MRGSBillingEntities.MRGSBankProductsRequest().addProduct("gems", "cons").addProduct("gold", "cons"))
        MrgsTestRig.await { events.contains("products") }
        // Only gems is in the catalog, so gold comes back as an invalid identifier.
        assertEquals(listOf("gems"), products!!.products.map { it.sku })
        assertEquals("cons", billing.getProductInfo("gems")!!.type)
        assertEquals(listOf("gold"), products!!.invalidProductIdentifiers)

        billing.buyItem("gems", "payload-1")
        MrgsTestRig.await { events.contains("failed") }
        assertEquals("gems", results.single().productIdentifier)
        assertEquals("Amazon", results.single().error!!.domain)
        // A failed purchase carries an error and no transaction.
        assertNull(results.single().transaction)

        billing.restoreTransaction()
        MrgsTestRig.await { events.contains("restored") }
    }

    @Test
    fun subscriptionManagerOpensTheMembershipsPageAndUnknownBillingNamesAreRefused() {
        val billing = billing()
        assertTrue(billing.isBillingAvailable(RuntimeEnvironment.getApplication()))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        billing.openSubscriptionManager(activity)
        assertEquals("https://www.amazon.com/yourmembershipsandsubscriptions", shadowOf(activity).nextStartedActivity.dataString)
        // create accepts only known billing names; any other name throws IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { MRGSBilling.create("no-such-store", activity) }
    }

    @Test
    fun requestsThatCannotReachTheStoreFailAtOnce() {
        val billing = billing()
        // A request with no products fails at once with the error code checked below.
        billing.requestProductsInfo(MRGSBillingEntities.MRGSBankProductsRequest())
        MrgsTestRig.await { events.contains("productsError") }
        assertEquals(3, products!!.error!!.errorCode)

        billing.buyItem("never-loaded")
        MrgsTestRig.await { events.contains("failed") }
        // never-loaded was never requested, so buyItem fails with UNKNOWN_PRODUCT.
        assertEquals(MRGSBillingError.UNKNOWN_PRODUCT, results.single().error!!.errorCode)
        assertTrue(events.none { it == "success" })
    }
}
