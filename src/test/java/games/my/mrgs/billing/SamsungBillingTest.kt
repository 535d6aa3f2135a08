/*
 * Tests the Samsung back end of MRGSBilling through the facade. IapHelper's catalog and payment
 * answer decide what the store does, and the server's payment answer decides validation. billing()
 * sets the Samsung operation mode before the facade is built, so a test can run the store in its
 * failing mode and see the error reach the game. clearStore resets the store and the server after
 * each test.
 */
package games.my.mrgs.billing

import android.app.Activity
import com.samsung.android.sdk.iap.lib.helper.IapHelper
import com.samsung.android.sdk.iap.lib.vo.ProductVo
import games.my.mrgs.MrgsTestRig
import mrgs.server.GameServicesServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SamsungBillingTest {
    private val delegate = BillingRecorder()
    private val events get() = delegate.events
    private val results get() = delegate.results
    private val products get() = delegate.products

    /**
     * Only gems is in the catalog while gems and gold are requested; the helper waits for the
     * first event, which in TEST_FAILURE mode is productsError rather than products.
     */
    private fun billing(mode: MRGSSamsungBillingParams.OperationMode = MRGSSamsungBillingParams.OperationMode.PRODUCTION): MRGSBilling {
        IapHelper.catalog["gems"] = ProductVo("gems", "Gems", "100 gems", 1.99, "USD", "item", "Y")
        MrgsTestRig.start()
        Robolectric.buildActivity(Activity::class.java).setup()
        MRGSBilling.setSamsungBillingParams(MRGSSamsungBillingParams(mode))
        return delegate.facade(MRGSBilling.SAMSUNG).also {
            it.requestProductsInfo(MRGSBillingEntities.MRGSBankProductsRequest().addProduct("gems", "cons").addProduct("gold", "cons"))
            MrgsTestRig.await { events.isNotEmpty() }
        }
    }

    @After
    fun clearStore() {
        IapHelper.reset()
        MrgsTestRig.server.payment = GameServicesServer.Payment { false }
    }

    @Test
    fun gameLoadsProductsBuysUnpaidAndRestoresThroughTheFacade() {
        val billing = billing()
        assertEquals("samsung", billing.billingName)
        assertEquals(listOf("gems"), products!!.products.map { it.sku })
        assertEquals("cons", billing.getProductInfo("gems")!!.type)

        // Unpaid, the purchase comes back cancelled with the sku still known as gems and no
        // transaction.
        billing.buyItem("gems", "payload-1")
        MrgsTestRig.await { events.contains("cancelled") }
        assertEquals("gems", results.single().productIdentifier)
        assertNull(results.single().transaction)

        billing.restoreTransaction()
        MrgsTestRig.await { events.contains("restored") }
    }

    @Test
    fun paidPurchaseIsConsumedOnceTheServerAnswersItsReceipt() {
        // With both sides paid, the consumed purchase reports gems and a transaction id starting
        // with payment-.
        IapHelper.payment = IapHelper.Payment { true }
        MrgsTestRig.server.payment = GameServicesServer.Payment { true }
        val billing = billing()
        billing.buyItem("gems", "payload-2")
        MrgsTestRig.await { events.contains("success") }
        assertEquals("gems", results.single().productIdentifier)
        assertTrue(results.single().transaction!!.transactionId.startsWith("payment-"))
    }

    /**
     * skin is added after the first load, and a size of two marks its own products answer. After
     * skin is bought, the restore reports it again as a success through the server before
     * restored, so events read products, products, success, success, restored.
     */
    @Test
    fun anOwnedItemIsRestoredThroughTheServerBeforeTheRestoreCompletes() {
        IapHelper.payment = IapHelper.Payment { true }
        MrgsTestRig.server.payment = GameServicesServer.Payment { true }
        val billing = billing()
        IapHelper.catalog["skin"] = ProductVo("skin", "Skin", "Hero skin", 2.99, "USD", "item", "N")
        billing.requestProductsInfo(MRGSBillingEntities.MRGSBankProductsRequest().addProduct("skin", "nonc"))
        MrgsTestRig.await { events.size == 2 }
        billing.buyItem("skin")
        MrgsTestRig.await { events.contains("success") }

        billing.restoreTransaction()
        MrgsTestRig.await { events.contains("restored") }
        assertEquals(listOf("products", "products", "success", "success", "restored"), events)
        assertEquals(listOf("skin", "skin"), results.map { it.productIdentifier })
    }

    /**
     * TEST_FAILURE makes the product request fail in the Samsung error domain. The failed load
     * leaves gems unknown, so buying it fails with UNKNOWN_PRODUCT even though the store's payment
     * answer is paid.
     */
    @Test
    fun storeErrorsReachTheGameInTheSamsungDomain() {
        IapHelper.payment = IapHelper.Payment { true }
        val billing = billing(MRGSSamsungBillingParams.OperationMode.TEST_FAILURE)
        assertEquals("Samsung", products!!.error!!.domain)

        billing.buyItem("gems")
        MrgsTestRig.await { events.contains("failed") }
        assertEquals(MRGSBillingError.UNKNOWN_PRODUCT, results.single().error!!.errorCode)
    }
}
