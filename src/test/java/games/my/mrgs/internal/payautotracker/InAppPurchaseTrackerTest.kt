/*
 * Tests the purchase tracker end to end. Store replays fixed receipts to the tracker's listener
 * when it is started. GoogleApi validates them against the rig's payment server, and GoogleStorage
 * keeps unsent and validated receipts on disk. Validated purchases appear on the EventBus as
 * ValidatedPurchase. The tracker is built reflectively through its four-argument constructor, and
 * the createTracker factory is reached the same way.
 */
package games.my.mrgs.internal.payautotracker

import android.content.Context
import bus.EventBus
import com.android.billingclient.api.Purchase
import games.my.mrgs.MRGSPlatform
import games.my.mrgs.MRGService
import games.my.mrgs.MrgsTestRig
import games.my.mrgs.MrgsTestRig.await
import games.my.mrgs.internal.Host
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.internal.bus.data.PaymentSource
import games.my.mrgs.internal.bus.data.ValidatedPurchase
import games.my.mrgs.internal.payautotracker.google.GoogleApi
import games.my.mrgs.internal.payautotracker.google.GooglePurchase
import games.my.mrgs.internal.payautotracker.google.GoogleStorage
import games.my.mrgs.utils.optional.Consumer
import java.io.File
import mrgs.server.GameServicesServer
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InAppPurchaseTrackerTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun purchase(token: String, product: String, json: String = "") = GooglePurchase(
        Purchase("""{"orderId":"GPA.$token","productIds":["$product"],"purchaseToken":"$token","purchaseTime":1700000000123$json}""", "sig"),
        ProductType.INAPP,
    )

    /** The store side of the job: Play's purchases as the tracker's monitor reports them. */
    private class Store(val receipts: List<PurchaseReceipt>) : PurchaseTracker2 {
        // Set by setListener2 and read by start, so the tracker must set the listener before it
        // calls start, or the lateinit access throws.
        private lateinit var listener: PurchaseTracker2.PurchaseListener
        override val source = PaymentSource.GOOGLE
        override fun setListener2(listener: PurchaseTracker2.PurchaseListener) {
            this.listener = listener
        }

        // Pairs each receipt with one product whose JSON holds only that receipt's productId.
        override suspend fun queryProducts(receipts: List<PurchaseReceipt>) =
            receipts.map { it to listOf<Product2>(object : Product2 { override fun toJson() = JSONObject().put("productId", it.getProductId()) }) }

        // Hands over every receipt at once, synchronously, on the caller's thread.
        override fun start() = listener.onPurchases(receipts)
        override fun stop() = Unit
    }

    @Test
    fun newPurchaseIsValidatedByTheServerAndPostedOnce() {
        MrgsTestRig.start()
        // The server approves only the purchase whose token is tok-1.
        MrgsTestRig.server.payment = GameServicesServer.Payment { it.getString("purchaseToken") == "tok-1" }
        val host = (MRGService.getInstance() as MRGServiceImpl).host
        val storage = GoogleStorage(File(app.filesDir, "receipts"), "test-key".toByteArray())
        val store = Store(listOf(purchase("tok-1", "gems_100")))
        // The constructor is picked by its parameter count and opened with isAccessible before
        // newInstance can call it.
        val constructor = InAppPurchaseTracker::class.java.declaredConstructors.first { it.parameterCount == 4 }
        constructor.isAccessible = true
        val tracker = constructor.newInstance(CoroutineScope(SupervisorJob() + Dispatchers.IO), store, storage,
            GoogleApi(MrgsTestRig.APP_ID, host)) as InAppPurchaseTracker
        val posted = CopyOnWriteArrayList<ValidatedPurchase>()
        val subscriber = Consumer<ValidatedPurchase> { posted.add(it) }
        EventBus.subscribe(ValidatedPurchase::class.java, subscriber)
        tracker.startTracking()
        await { posted.isNotEmpty() }
        assertEquals("tok-1", posted.single().purchaseToken)
        assertEquals("GPA.tok-1", JSONObject(posted.single().validationJson).getString("orderId"))
        // After validation the receipt leaves the unsent list and its id joins the validated ids;
        // both reads are suspend calls, hence runBlocking.
        await { runBlocking { storage.readUnsentReceipts().isEmpty() } }
        assertTrue(runBlocking { storage.readValidatedReceiptIds() }.contains(store.receipts[0].id))
        tracker.startTracking() // the same purchase again: already validated, not sent twice
        // A fixed pause, because there is no event to wait for when nothing should be posted.
        Thread.sleep(500)
        assertEquals(1, posted.size)
    }

    @Test
    fun receiptTheServerRejectsFailsWithItsStatus() = runBlocking {
        MrgsTestRig.start()
        val host = (MRGService.getInstance() as MRGServiceImpl).host
        // Delegates every receipt member to a real purchase but reports another token, and the
        // server answers such a receipt with 400.
        val forged = object : PurchaseReceipt by purchase("tok-2", "gems_100") {
            override val purchaseToken = "tok-other"
        }
        val result = GoogleApi(MrgsTestRig.APP_ID, host).validatePurchase(PurchaseEvent(emptyList(), forged))
        assertFalse(result.isSuccessful)
        assertEquals(400, result.error!!.errorCode)
    }

    @Test
    fun unsentReceiptsStayEncryptedAndUnreadableWithAnotherKey() = runBlocking {
        val dir = File(app.filesDir, "receipts-enc")
        val storage = GoogleStorage(dir, "key-1".toByteArray()).apply { prepare() }
        storage.writeUnsentReceipts(listOf(purchase("tok-3", "sword")))
        val file = File(dir, "unsent").listFiles()!!.single()
        // ISO_8859_1 maps each byte to one char, so the token would show up if it had been written
        // in plain text.
        assertFalse(String(file.readBytes(), Charsets.ISO_8859_1).contains("tok-3"))
        assertEquals("tok-3", GoogleStorage(dir, "key-1".toByteArray()).apply { prepare() }.readUnsentReceipts().single().purchaseToken)
        // With another key nothing is read back, and no exception reaches the caller.
        assertTrue(GoogleStorage(dir, "key-2".toByteArray()).apply { prepare() }.readUnsentReceipts().isEmpty())
    }

    @Test
    fun factoryStopsAtTheHiddenReceiptKey() {
        MrgsTestRig.start()
        val host = (MRGService.getInstance() as MRGServiceImpl).host
        val createTracker = InAppPurchaseTracker::class.java.getMethod("createTracker",
            Context::class.java, String::class.java, Host::class.java, MRGSPlatform::class.java)
        // createTracker is called with a null receiver, so it is static, and here it returns null
        // instead of a tracker.
        assertNull(createTracker.invoke(null, app, MrgsTestRig.APP_ID, host, MRGSPlatform.ANDROID))
    }
}
