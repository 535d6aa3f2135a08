/*
 * Checks how CustomTabActivity turns the web store's deep link into a purchase update for
 * PurchaseUpdatesReceiverRegistry, whose listener stores the result and purchases in this class's
 * fields. Each helper starts the SDK and registers the receiver first, and idles the main looper
 * last so queued work reaches the listener before the assertions. openDeepLink launches a fresh
 * activity, while openWhileWaiting restores one waiting for the browser and hands it the link as a
 * new intent. The two paths report differently.
 */
package games.my.mrgs.billing.internal.mygames

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import games.my.mrgs.MrgsTestRig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CustomTabActivityTest {
    private var result: MyGamesAuthResult? = null
    private var purchases: List<PurchaseData>? = null

    /** Opens the payment screen by the web store's deep link, as the browser does, and returns what the registry hears. */
    private fun openDeepLink(query: String) {
        MrgsTestRig.start()
        val app = RuntimeEnvironment.getApplication()
        PurchaseUpdatesReceiverRegistry(app) { r, p -> result = r; purchases = p }.register()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("mygms-com.dalravia.utils://games.my.mrgs.billing?$query"))
        // The link is resolved through the package manager, so the test also checks that the
        // manifest routes it, and single() fails if zero or several activities match.
        val target = app.packageManager.queryIntentActivities(intent, 0).single().activityInfo
        assertEquals(CustomTabActivity::class.java.name, target.name)
        intent.setClassName(app, target.name)
        Robolectric.buildActivity(CustomTabActivity::class.java, intent).setup().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aPaidPurchaseComingBackByDeepLinkReachesThePurchasesListener() {
        // A successfulPurchase status with product, token and payload yields response code 0 and
        // one purchase in state 1.
        openDeepLink("result=" + Uri.encode("{\"status\":\"successfulPurchase\"}") + "&product_id=gems&market_purchase_token=tok-1&developer_payload=p-1")
        assertEquals(0, result!!.responseCode)
        val purchase = purchases!!.single()
        assertEquals("gems", purchase.productId)
        assertEquals("tok-1", purchase.marketPurchaseToken)
        assertEquals(1, purchase.purchaseState)
    }

    @Test
    fun aScreenWaitingForThePaymentReportsCancelAndFailureWithNoPurchase() {
        // A cancelledPayment status yields response code 1 with no purchases; a failedPurchase
        // yields 5 and passes the status's detail through as the response message.
        openWhileWaiting("result=" + Uri.encode("{\"status\":\"cancelledPayment\"}") + "&product_id=gems")
        assertEquals(1, result!!.responseCode)
        assertNull(purchases)

        openWhileWaiting("result=" + Uri.encode("{\"status\":\"failedPurchase\",\"detail\":\"card declined\"}"))
        assertEquals(5, result!!.responseCode)
        assertEquals("card declined", result!!.responseMessage)
    }

    @Test
    fun aDeepLinkThatOpensAFreshScreenReportsOnlyAPaidPurchase() {
        // Launched fresh, the activity reports nothing for a cancelled status, so result stays
        // null, unlike the waiting screen above.
        openDeepLink("result=" + Uri.encode("{\"status\":\"cancelledPayment\"}"))
        assertNull(result)
    }

    /** The screen, brought back while it waits for the browser, gets the deep link as a new intent. */
    private fun openWhileWaiting(query: String) {
        MrgsTestRig.start()
        val app = RuntimeEnvironment.getApplication()
        PurchaseUpdatesReceiverRegistry(app) { r, p -> result = r; purchases = p }.register()
        // The saved state sets the waiting flag, as for a screen restored while the browser was in
        // front.
        val saved = Bundle().apply { putBoolean("extra_key.waiting_for_result", true) }
        Robolectric.buildActivity(CustomTabActivity::class.java, Intent(app, CustomTabActivity::class.java))
            .create(saved).start().resume()
            .newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("mygms-com.dalravia.utils://games.my.mrgs.billing?$query")))
            .destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
