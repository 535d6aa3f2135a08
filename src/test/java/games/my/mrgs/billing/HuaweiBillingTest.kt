package games.my.mrgs.billing

import android.app.Activity
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.PayActivity
import com.huawei.hms.iap.entity.ProductInfo
import games.my.mrgs.MrgsTestRig
import mrgs.server.GameServicesServer
import games.my.mrgs.billing.internal.huawei.HuaweiBillingProxyActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HuaweiBillingTest {
    private val delegate = BillingRecorder()
    private val events get() = delegate.events
    private val results get() = delegate.results
    private lateinit var game: Activity

    private fun billing(): MRGSBilling {
        IapClient.catalog["gems"] = ProductInfo("gems", 0, 1_990_000, "USD", "Gems", "100 gems")
        MrgsTestRig.start()
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        return delegate.facade(MRGSBilling.HUAWEI).also {
            it.requestProductsInfo(MRGSBillingEntities.MRGSBankProductsRequest().addProduct("gems", "cons").addProduct("gold", "cons"))
            MrgsTestRig.await { events.isNotEmpty() }
        }
    }

    /** Plays the host: opens the proxy the purchase started, then the store's payment screen, and returns its answer. */
    private fun payOnStoreScreen() {
        MrgsTestRig.await { shadowOf(game).peekNextStartedActivity() != null }
        val proxy = Robolectric.buildActivity(HuaweiBillingProxyActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        val screen = shadowOf(proxy).nextStartedActivityForResult.intent
        val pay = Robolectric.buildActivity(PayActivity::class.java, screen).setup().get()
        shadowOf(proxy).receiveResult(screen, shadowOf(pay).resultCode, shadowOf(pay).resultIntent)
    }

    @After
    fun clearStore() {
        IapClient.reset()
        MrgsTestRig.server.payment = GameServicesServer.Payment { false }
    }

    @Test
    fun gameLoadsProductsBuysUnpaidAndRestoresThroughTheFacade() {
        val billing = billing()
        assertEquals("huawei", billing.billingName)
        assertEquals(listOf("gems"), delegate.products!!.products.map { it.sku })
        assertEquals(listOf("gold"), delegate.products!!.invalidProductIdentifiers)
        assertTrue(billing.isBillingAvailable(game))

        billing.buyItem("gems", "payload-1")
        payOnStoreScreen()
        MrgsTestRig.await { events.contains("cancelled") }
        // The store's answer to a cancelled payment carries no purchase data, so the sku is unknown.
        assertEquals("unknown", results.single().productIdentifier)
        assertNull(results.single().transaction)

        billing.restoreTransaction()
        MrgsTestRig.await { events.contains("restored") }

        billing.openSubscriptionManager(game)
        MrgsTestRig.await { shadowOf(game).peekNextStartedActivity() != null }
        assertEquals(PayActivity::class.java.name, shadowOf(game).nextStartedActivity.component!!.className)
    }

    @Test
    fun paidPurchaseIsConsumedOnceTheServerAnswersItsReceipt() {
        IapClient.payment = IapClient.Payment { true }
        MrgsTestRig.server.payment = GameServicesServer.Payment { true }
        val billing = billing()
        billing.buyItem("gems", "payload-2")
        payOnStoreScreen()
        MrgsTestRig.await { events.contains("success") }
        assertTrue(results.single().transaction!!.transactionId.startsWith("order-"))

        billing.restoreTransaction()
        MrgsTestRig.await { events.contains("restored") }
        assertEquals(listOf("products", "success", "restored"), events)
    }

    @Test
    fun anOwnedItemIsRestoredThroughTheServerBeforeTheRestoreCompletes() {
        IapClient.payment = IapClient.Payment { true }
        MrgsTestRig.server.payment = GameServicesServer.Payment { true }
        val billing = billing()
        IapClient.catalog["skin"] = ProductInfo("skin", 1, 2_990_000, "USD", "Skin", "Hero skin")
        billing.requestProductsInfo(MRGSBillingEntities.MRGSBankProductsRequest().addProduct("skin", "nonc"))
        MrgsTestRig.await { events.size == 2 }
        billing.buyItem("skin")
        payOnStoreScreen()
        MrgsTestRig.await { events.contains("success") }

        billing.restoreTransaction()
        MrgsTestRig.await { events.contains("restored") }
        assertEquals(listOf("products", "products", "success", "success", "restored"), events)
        assertEquals(listOf("skin", "skin"), results.map { it.productIdentifier })
    }
}
