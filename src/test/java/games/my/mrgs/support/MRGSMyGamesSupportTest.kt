/*
 * Tests the MRGS-facing support API against the rig's game server and a SupportServer that is
 * closed after each test. startWithSupport resets the support SDK, points the rig at the support
 * server and starts MRGS with params naming its host. It sets the user last, so the user id is in
 * place for later calls. Most callbacks arrive asynchronously, so counts and errors are polled
 * with await; the bad-ticket case answers before the call returns.
 */
package games.my.mrgs.support

import android.app.Activity
import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSUsers
import games.my.mrgs.MrgsTestRig
import games.my.mrgs.MrgsTestRig.await
import games.my.mrgs.utils.optional.BiConsumer
import games.my.mrgs.utils.optional.Consumer
import games.my.support.R
import games.my.support.freshSupport
import games.my.support.internal.ui.support.MyGamesSupportActivity
import games.my.support.internal.ui.support.fragment.SupportWebFragment
import games.my.support.server.SupportServer
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MRGSMyGamesSupportTest {
    private val support get() = MRGSMyGamesSupport.getInstance()
    private val supportServer = SupportServer(0)

    @After
    fun tearDown() = supportServer.close()

    /** The game starts the SDK with the support server's host and signs [user] in. */
    private fun startWithSupport(user: String) {
        freshSupport()
        MrgsTestRig.server.useSupport(supportServer)
        MrgsTestRig.start(mapOf(MRGSMyGamesSupportParams::class.java to MRGSMyGamesSupportParams().apply { host = supportServer.baseUrl() }))
        MRGSUsers.getInstance().setUserId(user)
    }

    @Test
    fun unreadTicketsFollowTheSupportServersCount() {
        startWithSupport("player-4")
        supportServer.setUnread("player-4", 4)
        // Ticket tracking begins only once an activity starts, as MGSupportTest shows.
        Robolectric.buildActivity(Activity::class.java).setup()
        var count = 0
        val check = BiConsumer<Int, MRGSError?> { c, _ -> count = c }
        // checkTickets is called again on each poll until the callback reports the server's count
        // of 4.
        await { support.checkTickets(check); count == 4 }

        // A count pushed on the player's channel once the SDK listens there.
        await { supportServer.subscriberCount("player-4") == 1 }
        supportServer.setUnread("player-4", 6)
        // The new count of 6 must reach checkTickets after the server changes it on the subscribed
        // channel.
        await { support.checkTickets(check); count == 6 }
    }

    @Test
    fun theWidgetOpensWithTheSdksOwnCode() {
        startWithSupport("player-5")
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        val errors = mutableListOf<MRGSError?>()
        // show only records the widget's intent on game, so the test builds the widget activity
        // from that intent itself.
        support.show(game, Consumer { errors += it })
        val widget = Robolectric.buildActivity(MyGamesSupportActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        val web = (widget.supportFragmentManager.findFragmentById(R.id.fragment_container) as SupportWebFragment).webView!!
        await { shadowOf(web).lastLoadedUrl != null }
        assertTrue(errors.isEmpty())

        // The page opens on the support server, which signs the widget in with its code, once.
        val page = shadowOf(web).lastLoadedUrl
        // The page URL carries the auth code as a query parameter.
        assertTrue(page, page.startsWith("${supportServer.baseUrl()}/api/auth?code="))
        // Reads the status without following redirects, so the sign-in's own 302 is seen rather
        // than the page it points to.
        val status = {
            val connection = URL(page).openConnection() as HttpURLConnection
            connection.instanceFollowRedirects = false
            connection.responseCode
        }
        // The code works once: the first request redirects, and the same URL is refused with 401
        // the second time.
        assertEquals(302, status())
        assertEquals(401, status())
    }

    @Test
    fun accountDeletionIsRequestedAndCanceledThroughTheServer() {
        MrgsTestRig.start()
        MRGSUsers.getInstance().setUserId("player-1")

        var ticket: MRGSMyGamesSupportTicket? = null
        var error: MRGSError? = null
        var done = false
        // The callback gets either the ticket or an error and then sets done, which await polls.
        support.requestAccountDeletion(BiConsumer { t, e -> ticket = t; error = e; done = true })
        await { done }
        assertNull(error)
        assertEquals("deletion_requested", ticket!!.status)
        // The body of the deletion request must name the current user.
        val sent = JSONObject(MrgsTestRig.server.received().last { it.path.endsWith("/support/deleteProfile/") }.body)
        assertEquals("player-1", sent.getString("userId"))

        val cancels = mutableListOf<MRGSError?>()
        support.cancelAccountDeletionRequest(ticket!!.ticketId, Consumer { cancels.add(it) })
        await { cancels.size == 1 }
        assertNull(cancels[0])

        // The ticket is closed now: a second cancel finds none.
        support.cancelAccountDeletionRequest(ticket!!.ticketId, Consumer { cancels.add(it) })
        await { cancels.size == 2 }
        assertEquals(MRGSMyGamesSupport.TICKET_NOT_FOUND, cancels[1]!!.errorCode)
    }

    @Test
    fun withoutUserEachCallEndsWithUserNotSet() {
        MrgsTestRig.start()
        MRGSUsers.getInstance().setUserId(null)
        val errors = mutableListOf<MRGSError?>()
        val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        support.show(activity, Consumer { errors.add(it) })
        // Without a user, checkTickets reports a count of -1 along with its error.
        support.checkTickets(BiConsumer { count, e -> assertEquals(-1, count); errors.add(e) })
        support.requestAccountDeletion(BiConsumer { _, e -> errors.add(e) })
        support.cancelAccountDeletionRequest(5, Consumer { errors.add(it) })
        // All four calls must report, and every error must be user not set.
        await { errors.size == 4 }
        errors.forEach { assertEquals(MRGSMyGamesSupport.ERROR_USER_NOT_SET, it!!.errorCode) }
    }

    @Test
    fun cancelWithBadTicketIdIsInvalidParams() {
        MrgsTestRig.start()
        MRGSUsers.getInstance().setUserId("player-2")
        var error: MRGSError? = null
        // A ticket id of 0 is rejected before any request, with the callback run before cancel
        // returns, so no await is needed.
        support.cancelAccountDeletionRequest(0, Consumer { error = it })
        assertEquals(MRGSMyGamesSupport.INVALID_PARAMS, error!!.errorCode)
    }
}
