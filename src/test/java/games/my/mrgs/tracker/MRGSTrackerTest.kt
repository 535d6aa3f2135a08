/*
 * Tests how MRGSTracker sends events to the rig's server. Events tracked directly or passed as
 * JSON go out on flush to /tracker/events/. sentEvents flattens the events array of each
 * successful request into one list, and the checks look at its added params, device id and SDK
 * version.
 */
package games.my.mrgs.tracker

import games.my.mrgs.MrgsTestRig
import games.my.mrgs.MrgsTestRig.await
import games.my.mrgs.MrgsTestRig.server
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MRGSTrackerTest {

    /**
     * Only requests answered with 200 count, so events from a failed batch are not taken as sent.
     */
    private fun sentEvents(): List<JSONObject> = server.received()
        .filter { it.path.endsWith("/tracker/events/") && it.status == 200 }
        .flatMap { r -> JSONObject(r.body).getJSONArray("events").let { a -> (0 until a.length()).map(a::getJSONObject) } }

    @Test
    fun trackedEventIsEnrichedAndSentOnFlush() {
        MrgsTestRig.start()
        MRGSTracker.setDefaultEventParameters(mapOf("level" to 3))
        MRGSTracker.trackEvent("quest_done", mapOf("quest" to "q1"))
        MRGSTracker.flush()
        await { sentEvents().any { it.optString("name") == "quest_done" } }
        val event = sentEvents().last { it.optString("name") == "quest_done" }
        assertEquals(3, event.getJSONObject("params").getInt("level"))
        assertEquals("q1", event.getJSONObject("params").getString("quest"))
        assertTrue(event.getString("deviceId").isNotEmpty())
        assertEquals("6.36.0:11436", event.getString("mrgsSDKVersion"))
    }

    @Test
    fun jsonOverloadsTrackValidJsonAndDropInvalidJson() {
        MrgsTestRig.start()
        // The String, String overload of trackEvent is looked up by reflection, opened with
        // isAccessible and invoked statically.
        val trackEvent = TrackerUtils::class.java.getDeclaredMethod("trackEvent", String::class.java, String::class.java)
        trackEvent.isAccessible = true
        trackEvent.invoke(null, "from_game", "{\"coins\":5}")
        // Malformed JSON must be dropped without an exception reaching the caller, and the event
        // never appears among those sent.
        trackEvent.invoke(null, "broken", "{coins")
        MRGSTracker.flush()
        await { sentEvents().any { it.optString("name") == "from_game" } }
        assertEquals(5, sentEvents().last { it.optString("name") == "from_game" }.getJSONObject("params").getInt("coins"))
        assertTrue(sentEvents().none { it.optString("name") == "broken" })
    }

    @Test
    fun batchesKeepToTheLimitAndAnOversizedEventStandsAlone() {
        val big = JSONObject().put("x", "y".repeat(100))
        val small = JSONObject().put("x", 1)
        // With a limit of 50, big alone exceeds it and takes a batch of its own, while the two
        // small events fit together in the next batch.
        val batches = TrackerUtils.splitByLimit(listOf(big, small, small), 50)
        assertEquals(listOf(listOf(big), listOf(small, small)), batches)
    }
}
