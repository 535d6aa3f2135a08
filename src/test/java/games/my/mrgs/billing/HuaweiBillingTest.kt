/*
 * Exercises the Huawei back end of MRGSBilling, where a purchase runs through
 * HuaweiBillingProxyActivity, which opens the store's PayActivity for a result. Robolectric starts
 * no activities on its own, so the tests build each started intent into an activity and feed the
 * result back. Tests set IapClient's catalog and payment answer and the server's payment answer
 * before calling billing(). clearStore resets IapClient, the Samsung IapHelper used by one test,
 * and the server after each test.
 */
package games.my.mrgs.billing

import android.app.Activity
import com.dalravia.utils.DomovoyHuaweiActivity
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.PayActivity
import com.huawei.hms.iap.entity.ProductInfo
import com.samsung.android.sdk.iap.lib.helper.IapHelper
import com.samsung.android.sdk.iap.lib.vo.ProductVo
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

    /**
     * The request names gems and gold while only gems is in the catalog, so gold comes back
     * invalid; the wait is for any event, which here is the products callback.
     */
    private fun billing(): MRGSBilling {
        IapClient.catalog["gems"] = ProductInfo("gems", 0, 1_990_000, "USD", "Gems", "100 gems")
        MrgsTestRig.start()
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        return delegate.facade(MRGSBilling.HUAWEI).also {
            it.requestProductsInfo(MRGSBillingEntities.MRGSBankProductsRequest().addProduct("gems", "cons").addProduct("gold", "cons"))
            MrgsTestRig.await { events.isNotEmpty() }
        }
    }

    /** Plays the host: opens the proxy the purchase started, then the store's payment screen, returns its answer and closes both. */
    private fun payOnStoreScreen() {
        // The purchase starts the proxy asynchronously, so the step waits until an intent is
        // queued on the game before taking it.
        MrgsTestRig.await { shadowOf(game).peekNextStartedActivity() != null }
        val proxy = Robolectric.buildActivity(HuaweiBillingProxyActivity::class.java, shadowOf(game).nextStartedActivity).setup()
        val screen = shadowOf(proxy.get()).nextStartedActivityForResult.intent
        val pay = Robolectric.buildActivity(PayActivity::class.java, screen).setup()
        // receiveResult hands the payment screen's result code and data to the proxy as its
        // activity result; without it the purchase would never finish.
        shadowOf(proxy.get()).receiveResult(screen, shadowOf(pay.get()).resultCode, shadowOf(pay.get()).resultIntent)
        pay.pause().stop().destroy()
        proxy.pause().stop().destroy()
    }

    @After
    fun clearStore() {
        IapClient.reset()
        IapHelper.reset()
        MrgsTestRig.server.payment = GameServicesServer.Payment { false }
    }

    @Test
    fun gameLoadsProductsBuysUnpaidAndRestoresThroughTheFacade() {
        val billing = billing()
        assertEquals("huawei", billing.billingName)
        assertEquals(listOf("gems"), delegate.products!!.products.map { it.sku })
        assertEquals(listOf("gold"), delegate.products!!.invalidProductIdentifiers)
        // isBillingAvailable answers here synchronously with the game activity, with no callback.
        assertTrue(billing.isBillingAvailable(game))

        billing.buyItem("gems", "payload-1")
        payOnStoreScreen()
        MrgsTestRig.await { events.contains("cancelled") }
        // The store's answer to a cancelled payment carries no purchase data, so the sku is unknown.
        assertEquals("unknown", results.single().productIdentifier)
        assertNull(results.single().transaction)

        billing.restoreTransaction()
        MrgsTestRig.await { events.contains("restored") }

        // openSubscriptionManager starts the store's PayActivity from the game, checked through
        // the component of the next started intent.
        billing.openSubscriptionManager(game)
        MrgsTestRig.await { shadowOf(game).peekNextStartedActivity() != null }
        assertEquals(PayActivity::class.java.name, shadowOf(game).nextStartedActivity.component!!.className)
    }

    /**
     * With both sides paid, the transaction id starts with order-; the restore afterwards adds
     * only restored, so the full event list is products, success, restored.
     */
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

    /**
     * Runs two stores in one process. The Huawei purchase completes only after the launcher is
     * paused and resumed, as when the game comes back in front of the store's screens. The Samsung
     * facade is then built over the same SDK start, and sixteen seconds of real time pass before
     * its buy, which must still reach the server and succeed.
     */
    @Test
    fun aBuyLongAfterTheStoreScreensClosedOverTheGameStillReachesTheServer() {
        IapClient.catalog["gems"] = ProductInfo("gems", 0, 1_990_000, "USD", "Gems", "100 gems")
        IapClient.payment = IapClient.Payment { true }
        IapHelper.catalog["vip"] = ProductVo("vip", "VIP", "VIP pass", 4.99, "USD", "item", "N")
        IapHelper.payment = IapHelper.Payment { true }
        MrgsTestRig.server.payment = GameServicesServer.Payment { true }
        val launcher = Robolectric.buildActivity(DomovoyHuaweiActivity::class.java).setup()
        game = launcher.get()
        // The SDK is started with the launcher activity as its context, so the resume below is the
        // game's own.
        MrgsTestRig.start(context = game)
        val huawei = delegate.facade(MRGSBilling.HUAWEI)
        huawei.requestProductsInfo(MRGSBillingEntities.MRGSBankProductsRequest().addProduct("gems", "cons"))
        MrgsTestRig.await { events.contains("products") }
        huawei.buyItem("gems")
        payOnStoreScreen()
        launcher.pause().resume() // the game, behind the store's screens, is in front again
        MrgsTestRig.await { events.contains("success") }

        // Clearing events makes the waits below match only the Samsung flow's products and
        // success.
        events.clear()
        val samsung = delegate.facade(MRGSBilling.SAMSUNG)
        samsung.requestProductsInfo(MRGSBillingEntities.MRGSBankProductsRequest().addProduct("vip", "nonc"))
        MrgsTestRig.await { events.contains("products") }
        Thread.sleep(16_000)
        samsung.buyItem("vip")
        MrgsTestRig.await { events.contains("success") }
    }

    /**
     * skin is added to the catalog after the first load and requested as nonc. After it is bought,
     * the restore reports it again as a success through the server before restored, giving two
     * products, two successes and one restored.
     */
    @Test
    fun anOwnedItemIsRestoredThroughTheServerBeforeTheRestoreCompletes() {
        IapClient.payment = IapClient.Payment { true }
        MrgsTestRig.server.payment = GameServicesServer.Payment { true }
        val billing = billing()
        IapClient.catalog["skin"] = ProductInfo("skin", 1, 2_990_000, "USD", "Skin", "Hero skin")
        billing.requestProductsInfo(MRGSBillingEntities.MRGSBankProductsRequest().addProduct("skin", "nonc"))
        // The first products event is already recorded, so a size of two marks the answer for
        // skin.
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
