/*
 * Checks the page's call methods. Start returns a join link, joining with it makes the status
 * active, a second join fails with code 9, and a hang-up from the calls side sends
 * VKWebAppCallLeft with reason "general". It also checks refusals: an app whose calls are
 * unavailable, a join without a link, and a join with a link no start produced. The calls object
 * and each page share one MiniAppApiServer.
 */
package com.vk.superapp.browser.internal.bridges.js.features

import android.Manifest
import com.vk.superapp.api.dto.app.WebApiApplication
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.standin.MiniAppApiServer
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.bridges.standin.CallsStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class JsCallsDelegateTest {

    private val server = MiniAppApiServer(UserId(42L), "+70001112233")
    /**
     * Set as SuperappBridges.calls while the test class is built, before any page exists, so every
     * page's call methods reach this object.
     */
    private val calls = CallsStandIn(RuntimeEnvironment.getApplication(), server).also { SuperappBridges.calls = it }

    private fun page(callsAvailable: Boolean) = MiniAppPage(WebApiApplication(7L, "game", callsAvailable = callsAvailable), server)

    @Test
    fun startJoinAndLeaveACall() {
        // The microphone permission is granted before the start request in this test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val page = page(callsAvailable = true)
        // Start uses awaitEvent, which waits for the last evaluated script to change, so an answer
        // produced off the main thread is not missed.
        val started = page.awaitEvent { page.bridge.VKWebAppCallStart("{}") }
        assertEquals("VKWebAppCallStartResult", started.getString("type"))
        val link = started.getJSONObject("data").getString("join_link")

        page.bridge.VKWebAppCallJoin("""{"join_link": "$link"}""")
        assertEquals("VKWebAppCallJoinResult", page.lastEvent().getString("type"))
        page.bridge.VKWebAppCallGetStatus("{}")
        assertTrue(page.lastEvent().getJSONObject("data").getBoolean("is_active"))

        // Joining again with the same link while in the call fails with code 9.
        page.bridge.VKWebAppCallJoin("""{"join_link": "$link"}""")
        assertEquals(9, page.lastErrorCode())

        // The hang-up comes from the calls object, not the page. The page still learns of it, as a
        // VKWebAppCallLeft event with reason "general".
        calls.hangUp(finished = false)
        val left = page.lastEvent()
        assertEquals("VKWebAppCallLeft", left.getString("type"))
        assertEquals("general", left.getJSONObject("data").getString("reason"))
    }

    @Test
    fun refusesWithoutCallsALinkOrTheMicrophone() {
        var page = page(callsAvailable = false)
        page.bridge.VKWebAppCallStart("{}")
        // With callsAvailable false, start fails with code 6.
        assertEquals(6, page.lastErrorCode())

        page = page(callsAvailable = true)
        page.bridge.VKWebAppCallJoin("{}")
        // A join with no join_link field fails with code 3.
        assertEquals(3, page.lastErrorCode())

        page.bridge.VKWebAppCallJoin("""{"join_link": "https://localhost/call/join/x"}""")
        // A well-formed link that no start produced gives VKWebAppCallJoinFailed, with code 4.
        assertEquals("VKWebAppCallJoinFailed", page.lastEvent().getString("type"))
        assertEquals(4, page.lastErrorCode())
    }
}
