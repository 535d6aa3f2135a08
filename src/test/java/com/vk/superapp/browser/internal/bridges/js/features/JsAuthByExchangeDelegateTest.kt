/*
 * Checks that VKWebAppAuthByExchangeToken signs in the user an exchange token was issued for,
 * reports one result, and fails on a reused token or a request without one. The sign-in server
 * holds two accounts: user 42 is signed in first as the host with "host-token", and the exchange
 * token belongs to user 7. startSignInTest returns the list of users signed in, and end() calls
 * endSignInTest after the test.
 */
package com.vk.superapp.browser.internal.bridges.js.features

import android.os.Looper
import com.vk.api.sdk.VK
import com.vk.auth.api.standin.SignInApiServer
import com.vk.auth.main.endSignInTest
import com.vk.auth.main.startSignInTest
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.standin.openMiniAppPage
import com.vk.superapp.api.standin.signIn
import com.vk.superapp.bridges.SuperappBridges
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class JsAuthByExchangeDelegateTest {
    private val server = SignInApiServer().apply {
        register(SignInApiServer.Account(UserId(42), "79001234567", null, "host-pass"))
        register(SignInApiServer.Account(UserId(7), "79007654321", null, "pass"))
    }

    @After
    fun end() = endSignInTest()

    @Test
    fun anExchangeTokenSignsItsUserInOnceFromThePage() {
        val signedIn = startSignInTest(RuntimeEnvironment.getApplication(), server)
        signIn(UserId(42), "host-token")
        // The page of app 1 is opened after the host sign-in, so the exchange starts with user 42
        // signed in.
        val bridge = openMiniAppPage(1L)
        val token = server.issueExchangeToken(UserId(7))
        // The local lastEvent idles the main looper and cuts the event JSON out of the last
        // evaluated script, between "{detail: " and the last "}));".
        fun lastEvent(): JSONObject {
            shadowOf(Looper.getMainLooper()).idle()
            val js = shadowOf(bridge.webView).lastEvaluatedJavascript
            return JSONObject(js.substringAfter("{detail: ").substringBeforeLast("}));"))
        }

        bridge.VKWebAppAuthByExchangeToken("""{"exchange_token": "$token"}""")
        assertEquals("VKWebAppAuthByExchangeTokenResult", lastEvent().getString("type"))
        assertEquals(listOf(UserId(7)), signedIn)
        // After the exchange, the first stored credential belongs to user 7, not to host user 42.
        assertEquals(UserId(7), VK.credentials().first().userId)
        // The kit API holds no access token after the exchange.
        assertNull(SuperappBridges.api().getAccessToken())

        // Sending the same token a second time fails and adds no sign-in, so signedIn still holds
        // only user 7.
        bridge.VKWebAppAuthByExchangeToken("""{"exchange_token": "$token"}""")
        assertEquals("VKWebAppAuthByExchangeTokenFailed", lastEvent().getString("type"))
        assertEquals(listOf(UserId(7)), signedIn)

        // An empty request with no exchange_token field also ends in the failed event.
        bridge.VKWebAppAuthByExchangeToken("{}")
        val missing = lastEvent()
        assertEquals("VKWebAppAuthByExchangeTokenFailed", missing.getString("type"))
    }
}
