/*
 * Tests the standalone support SDK against a SupportServer: initialization, provider registration,
 * unread-ticket counts over HTTP and over the centrifuge push channel, and switching users. setUp
 * gives each test a fresh SDK and records every (userId, count) change in order, so tests compare
 * the whole changes list. Work runs on background threads and on the main looper, so waits go
 * through awaitMain, which also runs the looper.
 */
package games.my.support

import android.app.Activity
import games.my.support.internal.ComponentHost
import games.my.support.internal.LifecycleHost
import games.my.support.internal.MGSupportImpl
import games.my.support.internal.bridge.WidgetCredentialProviderBridge
import games.my.support.provider.MGProvider
import games.my.support.provider.MGWidgetCredentialProvider
import games.my.support.server.SupportServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MGSupportTest {
    private val server = SupportServer(0)
    private lateinit var support: MGSupport
    private val changes = mutableListOf<Pair<String?, Int>>()

    @Before
    fun setUp() {
        support = freshSupport()
        support.setOnUnreadTicketsChangedListener { userId, count -> changes += userId to count }
    }

    @After
    fun tearDown() = server.close()

    /**
     * With centrifuge off, the counts in these tests come only over HTTP.
     */
    private fun init(centrifuge: Boolean) {
        support.initialize(RuntimeEnvironment.getApplication(), "project", MGSupportParams().apply {
            host = server.baseUrl()
            centrifugeEnabled = centrifuge
        })
    }

    /** The app starts with [user] signed in and the SDK listens on the user's channel. */
    private fun subscribed(user: String) {
        init(centrifuge = true)
        // TokenProvider signs in on the server for the current user and supplies both the request
        // token and the centrifuge token.
        support.registerProvider(TokenProvider(server))
        support.userId = user
        Robolectric.buildActivity(Activity::class.java).setup()
        // Done when the server sees exactly one subscriber on the user's channel.
        awaitMain { server.subscriberCount(user) == 1 }
    }

    @Test
    fun initTakesCredentialProvidersAndTracksTicketsFromTheFirstActivityStart() {
        init(centrifuge = false)
        assertTrue(support.isInitialized)
        assertTrue(support.registerProvider(CodeProvider("c")))
        assertTrue(support.registerProvider(TokenProvider(server)))
        // A plain MGProvider of String is not one of the credential provider types, so registering
        // it returns false.
        assertFalse(support.registerProvider(object : MGProvider<String> {
            override fun onError(error: MGException) {}
            override fun onRequested(callback: games.my.support.function.Consumer<String>) {}
        }))
        // The widget credential provider is stored wrapped in a bridge and keyed by its class.
        assertTrue((support as MGSupportImpl).providers[MGWidgetCredentialProvider::class.java] is WidgetCredentialProviderBridge)
        support.userId = "u1"
        server.setUnread("u1", 2)

        // A fixed pause, to show that setting the user alone starts nothing.
        Thread.sleep(300)
        assertTrue("nothing runs before an activity starts", changes.isEmpty())
        Robolectric.buildActivity(Activity::class.java).setup()
        awaitMain { changes.isNotEmpty() }
        assertEquals(listOf("u1" to 2), changes)
        assertEquals(2, support.unreadTicketsCount)
        // Only the activity started above is counted, since freshSupport reset the count to 0.
        assertEquals(1, (ComponentHost.getInstance() as LifecycleHost).activityCount.get())
    }

    @Test
    fun centrifugePushesCountsAndComesBackAfterExpiry() {
        subscribed("u2")
        // Subscribing first fetches the count over HTTP, which gives 0, before any push arrives.
        assertEquals(listOf("u2" to 0), changes)

        server.setUnread("u2", 3)
        awaitMain { changes.size == 2 }
        assertEquals("u2" to 3, changes[1])

        // "expired" (3005): new credentials, a new count over HTTP and a new subscription.
        server.expireConnections()
        // After expiry a third change arrives with the count fetched again, still 3, and the user
        // is subscribed anew.
        awaitMain { changes.size == 3 && server.subscriberCount("u2") == 1 }
        server.setUnread("u2", 4)
        awaitMain { changes.size == 4 }
        assertEquals(listOf("u2" to 0, "u2" to 3, "u2" to 3, "u2" to 4), changes)
    }

    @Test
    fun anotherUserStopsTheFirstUsersTracking() {
        subscribed("a")

        support.userId = "b"
        // Changing the user moves the subscription: b gets one subscriber and a has none.
        awaitMain { server.subscriberCount("b") == 1 && server.subscriberCount("a") == 0 }
        server.setUnread("a", 7)
        server.setUnread("b", 1)
        awaitMain { changes.lastOrNull() == ("b" to 1) }
        // The later count of 7 for a must never be reported.
        assertFalse(changes.any { it.first == "a" && it.second == 7 })
        assertEquals(1, support.unreadTicketsCount)
    }

    @Test
    fun anotherUsersTokenGivesNoCount() {
        init(centrifuge = false)
        support.registerProvider(TokenProvider(server, "someone-else"))
        support.userId = "u3"
        server.setUnread("u3", 5)
        Robolectric.buildActivity(Activity::class.java).setup()
        Thread.sleep(500)
        // With true, awaitMain returns after draining the main looper once.
        awaitMain { true }
        assertTrue("the server refuses a token issued for another user", changes.isEmpty())
        assertEquals(0, support.unreadTicketsCount)
    }
}
