/*
 * Checks PushService in a Robolectric app. Its Firebase options copy the four fields of
 * FirebaseData. The token call reports only an error before Firebase is initialised and only a
 * token after. The Play services check fails and logs when the services are absent.
 */
package com.eltenix.push.internal.services

import com.eltenix.push.internal.logic.FirebaseData
import com.eltenix.push.internal.platform.Platform
import com.google.firebase.FirebaseApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PushServiceTest {
    private val context get() = RuntimeEnvironment.getApplication()
    private val data = FirebaseData("123456789", "game-project", "1:123456789:android:abc", "AIzaKey")

    @Test
    fun configGivesFirebaseOptionsAndTheTokenOnceFirebaseIsUp() {
        val service = PushService(Platform(context))
        val options = service.loadFirebaseOptions(data)
        assertEquals("123456789", options.gcmSenderId)
        assertEquals("game-project", options.projectId)
        assertEquals("1:123456789:android:abc", options.applicationId)
        assertEquals("AIzaKey", options.apiKey)

        var before: Pair<String?, String?>? = null
        // The callback gets a pair: a token first and an error second.
        service.obtainFireBaseToken { before = it }
        assertNull(before!!.first)
        assertNotNull(before!!.second)

        FirebaseApp.initializeApp(context, options)
        try {
            var after: Pair<String?, String?>? = null
            service.obtainFireBaseToken { after = it }
            // Idling the main looper lets the token task finish and the callback run.
            org.robolectric.shadows.ShadowLooper.idleMainLooper()
            // The token ends with a colon and the sender id from FirebaseData.
            assertTrue(after!!.first!!.endsWith(":123456789"))
            assertNull(after!!.second)
        } finally {
            // FirebaseApp instances are process-wide, so clearing them in finally keeps a failed
            // assertion from leaking them into other tests.
            FirebaseApp.clearInstancesForTest()
        }
    }

    @Test
    fun withoutPlayServicesTheCheckFailsAndLogs() {
        assertFalse(PushService(Platform(context)).checkGoogleServices())
        assertTrue(ShadowLog.getLogsForTag("ElteNix").any { it.msg == "Play services not exist." })
    }
}
