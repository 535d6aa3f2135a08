/*
 * Starts the full kit as a host app does, with its API host pointed at a loopback HTTP server. It
 * checks the session-start stat event and request sending through enqueue and execute. It also
 * checks how a refused token fails and signs the user out, and how the host follows HostManager.
 * enqueue waits by idling the main looper until a callback lands. signIn sets credentials in both
 * the API core's manager and the SDK.
 */
package com.vk.superapp

import android.app.Activity
import android.os.Looper
import com.vk.api.sdk.VK
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.api.sdk.ApiCallback
import com.vk.api.sdk.ApiCredentials
import com.vk.api.sdk.ApiHost
import com.vk.auth.main.ScreenTitleProvider
import com.vk.auth.main.SilentTokenExchanger
import com.vk.auth.main.VkClientAuthLibConfig
import com.vk.auth.main.VkClientLibverifyInfo
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.core.SuperappApiCore
import com.vk.superapp.api.host.HostManager
import com.vk.superapp.api.internal.requests.app.AppsSendRequest
import com.vk.superapp.api.standin.MiniAppApiHttp
import com.vk.superapp.api.standin.MiniAppApiServer
import com.vk.superapp.api.standin.awaitFirst
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.core.SuperappConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SuperappKitTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = MiniAppApiServer(UserId(42), "+79001234567")
    /**
     * The system property is set when the test instance is built, before initKit, so the kit's
     * calls go to this server.
     */
    private val http = MiniAppApiHttp(server).also { System.setProperty("superapp.api.host", it.host) }

    /**
     * Closes the loopback server after each test so its port is released.
     */
    @After
    fun close() = http.close()

    /** The kit started as a host app starts it. */
    private fun initKit() {
        val config = SuperappKitConfig.Builder(app)
            .setAuthModelData(VkClientAuthLibConfig.AuthModelData("secret", VkClientLibverifyInfo.createDefault()))
            .setClientUiInfo(object : ScreenTitleProvider {
                override fun getTitle(screen: String): CharSequence? = null
            }, true)
            .setServiceLinks("https://terms", "https://privacy", null)
            .setVersion(SuperappConfig.AppInfo("game", "51234", "1.0"))
            .initMyTracker(false)
            .disableMyTrackerAnalytics()
            .setSilentTokenExchanger(object : SilentTokenExchanger {
                override fun exchangeSilentToken(user: com.vk.silentauth.SilentAuthInfo, modifiedUser: com.vk.auth.main.VkFastLoginModifiedUser?, source: com.vk.auth.main.SilentAuthSource) =
                    SilentTokenExchanger.Result.Error(IllegalStateException(), null, false)
            })
            .build()
        SuperappKit.init(config)
    }

    /**
     * Returns the request's result or its exception. The callbacks are delivered on the main
     * looper, so the loop idles it for up to 10 s. checkNotNull fails the test if neither callback
     * came.
     */
    private fun <T : Any> enqueue(request: com.vk.api.sdk.internal.ApiCommand<T>): Any {
        var outcome: Any? = null
        SuperappKit.enqueue(request, object : ApiCallback<T> {
            override fun success(result: T) { outcome = result }
            override fun fail(error: Exception) { outcome = error }
        })
        val deadline = System.currentTimeMillis() + 10_000
        while (outcome == null && System.currentTimeMillis() < deadline) {
            // The short sleep lets background work post its answer before the next idle.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return checkNotNull(outcome)
    }

    private fun signIn(userId: Long, token: String) {
        // Credentials go to the API core's manager here and, in the next line, to the SDK. Both
        // places see the same user and token.
        SuperappApiCore.apiManager.setCredentials(listOf(ApiCredentials(token, null, 0, 0L, UserId(userId))))
        VK.y(UserId(userId), token, null, 0, 0L, true)
    }

    @Test
    fun initStartsTheKitAndItsSessionStatsThenRunsRequestsOnTheServer() {
        initKit()
        assertTrue(SuperappKit.isInitialized())
        assertEquals("51234", SuperappBrowserCore.appInfo.appId)
        // Blocks up to 5 s until the browser core's executor has run an empty task.
        SuperappBrowserCore.executorService.submit { }.get(5, TimeUnit.SECONDS)

        signIn(42, "token-42")
        assertTrue(SuperappBridges.getAuthBridge().isLoggedIn())
        // Starting an activity is what leads to the session-start event, which the loop below
        // waits up to 10 s for.
        Robolectric.buildActivity(Activity::class.java).setup()
        val deadline = System.currentTimeMillis() + 10_000
        // The server's lists are read under its lock because the server thread adds to them.
        while (synchronized(server) { server.statEvents.isEmpty() } && System.currentTimeMillis() < deadline) Thread.sleep(10)
        val start = synchronized(server) { server.statEvents.single() }
        assertEquals("type_session_start", start.getString("type"))
        assertEquals(42L, start.getLong("user_id"))
        assertEquals(51234, start.getInt("app_id"))

        // The request succeeds with true, and the server records every parameter as a string, plus
        // a type of "request".
        assertEquals(true, enqueue(AppsSendRequest(7L, UserId(9), "hi", "k1")))
        assertEquals(mapOf("app_id" to "7", "user_id" to "9", "text" to "hi", "key" to "k1", "type" to "request"), server.sentRequests.single())
        // A list of recipients is sent as one comma-joined user_ids value, 5 and 6 giving "5,6".
        assertEquals(true, SuperappKit.execute(AppsSendRequest(7L, listOf(UserId(5), UserId(6)), "k2")))
        assertEquals("5,6", server.sentRequests.last()["user_ids"])
        // The kit's own API reaches the same server.
        assertEquals("+79001234567", SuperappBridges.superappApi.account.getPhoneNumber(3L).awaitFirst().phoneNumber)

        // A refused token fails the request and signs the user out.
        signIn(42, "")
        // An empty token is refused with error code 5. The kit then clears the SDK credentials,
        // and the server's two recorded requests stay two.
        val error = enqueue(AppsSendRequest(7L, UserId(9), null, null)) as VKApiExecutionException
        assertEquals(5, error.code)
        assertTrue(VK.credentials().isEmpty())
        assertEquals(2, server.sentRequests.size)

        // A host set on the host manager is the one the calls go to, and the API core's host goes back to it.
        val otherHost = http.host.replace("127.0.0.1", "localhost")
        HostManager.setHost(otherHost)
        // Setting the host on HostManager is expected to change the SDK's host to the same string.
        assertEquals(otherHost, ApiHost.a())
        signIn(42, "token-42")
        assertEquals(true, SuperappKit.execute(AppsSendRequest(7L, UserId(9), null, null)))
        // Setting the host through the API core writes it back to HostManager.host.
        SuperappApiCore.setVKHostInternal(http.host)
        assertEquals(http.host, HostManager.host)
    }
}
