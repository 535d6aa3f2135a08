/*
 * Drives the bridge's changeEmailAdsAcceptance with JSON bodies and checks two things: the event
 * the bridge sends back, and the query parameters that VkMailUtils.buildMailUrl adds afterwards. A
 * refusal makes the URL carry unauthorized=1 and not_accepted=1, and a later acceptance drops
 * not_accepted. A body without the accepted field gives the failure event and keeps the earlier
 * state. The URL is rebuilt after each step, so the parameters show state kept between calls.
 */
package com.vk.auth.utils

import android.net.Uri
import android.os.Looper
import com.vk.auth.main.initAuthLibForTest
import com.vk.superapp.browser.internal.bridges.js.JsVkBrowserBridge
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VkMailUtilsTest {
    /**
     * Every event the bridge emits, in order. The tests read only the last one.
     */
    private val events = mutableListOf<Pair<String, JSONObject>>()

    /** The page's bridge; its answers are kept instead of being sent to a page. */
    private val bridge = object : JsVkBrowserBridge() {
        override fun sendEvent(type: String, data: JSONObject) { events += type to data }
    }

    private fun page(data: String) {
        bridge.changeEmailAdsAcceptance(data)
        // Drains queued main-thread work so that the bridge's answer and any state change are in
        // place before the assertions read them.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun mailUrl() = Uri.parse(VkMailUtils.buildMailUrl("https://mail.example.org/inbox"))

    @Test
    fun thePageRefusingAdsMarksTheMailAddressUntilItAccepts() {
        initAuthLibForTest(RuntimeEnvironment.getApplication())
        assertNull(mailUrl().getQueryParameter("not_accepted"))

        page("""{"accepted": false}""")
        assertEquals("changeEmailAdsAcceptanceResult", events.last().first)
        assertEquals(1, events.last().second.getInt("result"))
        assertEquals("1", mailUrl().getQueryParameter("unauthorized"))
        assertEquals("1", mailUrl().getQueryParameter("not_accepted"))

        page("""{"accepted": true}""")
        assertNull(mailUrl().getQueryParameter("not_accepted"))
    }

    @Test
    fun aRequestWithoutTheAnswerFailsAndChangesNothing() {
        initAuthLibForTest(RuntimeEnvironment.getApplication())
        page("""{"accepted": false}""")
        // This runs after a refusal, so there is a set state that a failed request could wrongly
        // clear.
        page("{}")
        assertEquals("changeEmailAdsAcceptanceFailed", events.last().first)
        assertEquals("1", mailUrl().getQueryParameter("not_accepted"))
    }
}
