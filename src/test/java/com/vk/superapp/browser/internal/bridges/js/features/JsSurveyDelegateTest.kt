/*
 * Checks the survey methods on a signed-in page of app 7 whose API calls the MiniAppApiServer
 * answers. A survey added for the app is reported by the check, a decline removes it so a later
 * show reports false, and a revoked token makes the check fail. openPage builds a fresh page and
 * server before each test.
 */
package com.vk.superapp.browser.internal.bridges.js.features

import com.vk.superapp.api.standin.SignedInPage
import android.os.Looper
import com.vk.superapp.api.standin.MiniAppApiServer
import com.vk.superapp.browser.internal.bridges.js.JsVkBrowserBridge
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class JsSurveyDelegateTest {

    private lateinit var server: MiniAppApiServer
    private lateinit var bridge: JsVkBrowserBridge

    @Before
    fun openPage() {
        val page = SignedInPage(7L)
        server = page.server
        bridge = page.bridge
    }

    /** The page's event of [type], once the API server has answered. */
    private fun awaitEvent(type: String): JSONObject {
        val deadline = System.currentTimeMillis() + 10_000
        while (shadowOf(bridge.webView).lastEvaluatedJavascript?.contains("\"$type\"") != true && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val js = shadowOf(bridge.webView).lastEvaluatedJavascript
        return JSONObject(js.substringAfter("{detail: ").substringBeforeLast("}));")).also { assertEquals(type, it.getString("type")) }
    }

    @Test
    fun aDeclinedSurveyIsNoLongerThere() {
        server.addSurvey(7L, 3, listOf("How do you like the game?"))
        // The check's answer comes from the server off the main thread, so it is read through
        // awaitEvent rather than at once.
        bridge.VKWebAppCheckSurvey("""{"test_mode": false}""")
        assertEquals(true, awaitEvent("VKWebAppCheckSurveyResult").getJSONObject("data").getBoolean("result"))

        bridge.VKWebAppSurveyDecline("{}")
        // the decline sends the page nothing: the show waits until the server has it
        val check = mapOf("access_token" to "token", "app_id" to "7", "check_response" to "1")
        val deadline = System.currentTimeMillis() + 10_000
        // Loops until has_survey turns false or 10 seconds pass. The decline gives the page no
        // event, so the server's state is the only sign that the decline has landed.
        while ((server.call("surveys.getSurveyData", check) as JSONObject).getBoolean("has_survey") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        bridge.VKWebAppShowSurvey("{}")
        assertEquals(false, awaitEvent("VKWebAppShowSurveyResult").getJSONObject("data").getBoolean("result"))
    }

    @Test
    fun aRefusedCallReachesThePageAsAFailure() {
        // With the page's token revoked, the server refuses the check and the page gets
        // VKWebAppCheckSurveyFailed.
        server.revoke("token")
        bridge.VKWebAppCheckSurvey("{}")
        awaitEvent("VKWebAppCheckSurveyFailed")
    }
}
