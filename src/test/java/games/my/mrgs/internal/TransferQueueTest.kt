/*
 * Drives MRGSTransferManager and TransferQueueManager against the test rig's server and records
 * what the upload listeners hear. listen starts the SDK and ties an action name to a listener that
 * appends either the response body or "failed: " plus the error to heard. heard is a
 * CopyOnWriteArrayList because callbacks come from worker threads while the test thread polls it.
 * post builds a JSON POST to a path under the app's id on that server, so the action in its query
 * decides which listener answers.
 */
package games.my.mrgs.internal

import android.content.Context
import android.net.ConnectivityManager
import games.my.mrgs.MRGSMap
import games.my.mrgs.MrgsTestRig
import games.my.mrgs.MrgsTestRig.await
import games.my.mrgs.MrgsTestRig.server
import games.my.mrgs.internal.api.HttpRequest
import games.my.mrgs.internal.api.MediaType
import games.my.mrgs.internal.api.PendingRequestStore
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TransferQueueTest {
    private val heard = CopyOnWriteArrayList<String>()

    private fun listen(action: String) = (MrgsTestRig.start() as MRGServiceImpl).registerUploadListener(action,
        object : MRGSTransferManager.UploadListener {
            override fun uploadFinished(data: String, params: MRGSMap?) {
                heard.add(data)
            }

            override fun uploadFailed(request: MRGSMap?, error: String, params: MRGSMap?) {
                heard.add("failed: $error")
            }
        })

    private fun post(path: String) = HttpRequest.RequestBuilder()
        .url(MrgsTestRig.server.baseUrl() + MrgsTestRig.APP_ID + path)
        .post(HttpRequest.RequestBody.create(MediaType.APPLICATION_JSON, "{\"n\":1}"))
        .build()

    @Test
    fun actionRequestIsSignedSentAndAnsweredToItsListener() {
        listen("ping")
        MRGSTransferManager.startUpload(object : BaseRequest() {
            init {
                mGet.addObject("action", "ping")
                mPost.addObject("n", 7)
            }
        })
        // Sending is asynchronous, so the test waits for the listener before it reads the reply,
        // which carries the posted n back under response.
        await { heard.isNotEmpty() }
        assertEquals(7, JSONObject(heard[0]).getJSONObject("response").getInt("n"))
        val sent = server.received().last { it.query == "action=ping" }
        assertEquals(200, sent.status)
        // The request must carry a signature header, but its value is not checked.
        assertNotNull(sent.headers["x-mrgs-sign"])
    }

    @Test
    fun billingMapRequestSentNowIsAnsweredToItsAction() {
        listen("BankCheckReceipt")
        MRGSTransferManager.s(MRGSMap()
            .addObject("GET", MRGSMap().addObject("action", "BankCheckReceipt"))
            .addObject("POST", MRGSMap().addObject("transactionId", "GPA.1"))
            .addObject("SENDING_PARAMS", MRGSMap().addObject("SEND_NOW", true)))
        await { heard.isNotEmpty() }
        assertEquals("GPA.1", JSONObject(heard[0]).getJSONObject("response").getString("transactionId"))
    }

    @Test
    fun failedSendIsRetriedButNotAfter404() {
        listen("retry")
        // The first send to /queue/ gets a 503, so heard[0] is the failure, and a later retry
        // brings the success body that starts with {.
        server.failNext(1, "/queue/")
        TransferQueueManager.enqueueAndSignal(post("/queue/?action=retry"))
        await { heard.any { it.startsWith("{") } }
        assertEquals("failed: ResponseCode = 503", heard[0].substringBefore(" url"))

        heard.clear()
        listen("lost")
        TransferQueueManager.enqueueAndSignal(post("/nothing/?action=lost"))
        await { heard.isNotEmpty() }
        // Waiting past another worker pass shows that a 404 is not retried: exactly one request
        // reached /nothing/.
        Thread.sleep(6_000) // one more tick of the worker
        assertEquals(1, server.received().count { it.path.endsWith("/nothing/") })
    }

    @Test
    fun unsentRequestsArePersistedOnSuspend() {
        MrgsTestRig.start()
        val app = RuntimeEnvironment.getApplication()
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        val network = (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        // With no active network the request stays queued, so suspend has something unsent to
        // write to the pending store.
        connectivity.setActiveNetworkInfo(null)
        TransferQueueManager.enqueueAndSignal(post("/queue/?action=offline"))
        TransferQueueManager.suspend()
        val store = PendingRequestStore()
        lateinit var saved: List<HttpRequest>
        // Persisting happens off the test thread, so the store is polled; distinct tolerates the
        // same request being stored more than once.
        await { store.load().also { saved = it }.isNotEmpty() }
        assertEquals(listOf(post("/queue/?action=offline").url()), saved.map { it.url() }.distinct())
        // Restores queue and network state so that later tests start from a working queue.
        TransferQueueManager.resume()
        connectivity.setActiveNetworkInfo(network)
    }
}
