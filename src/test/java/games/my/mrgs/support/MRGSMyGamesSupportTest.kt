package games.my.mrgs.support

import android.app.Activity
import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSUsers
import games.my.mrgs.MrgsTestRig
import games.my.mrgs.MrgsTestRig.await
import games.my.mrgs.utils.optional.BiConsumer
import games.my.mrgs.utils.optional.Consumer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MRGSMyGamesSupportTest {
    private val support get() = MRGSMyGamesSupport.getInstance()

    @Test
    fun accountDeletionIsRequestedAndCanceledThroughTheServer() {
        MrgsTestRig.start()
        MRGSUsers.getInstance().setUserId("player-1")

        var ticket: MRGSMyGamesSupportTicket? = null
        var error: MRGSError? = null
        var done = false
        support.requestAccountDeletion(BiConsumer { t, e -> ticket = t; error = e; done = true })
        await { done }
        assertNull(error)
        assertEquals("deletion_requested", ticket!!.status)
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
        support.checkTickets(BiConsumer { count, e -> assertEquals(-1, count); errors.add(e) })
        support.requestAccountDeletion(BiConsumer { _, e -> errors.add(e) })
        support.cancelAccountDeletionRequest(5, Consumer { errors.add(it) })
        await { errors.size == 4 }
        errors.forEach { assertEquals(MRGSMyGamesSupport.ERROR_USER_NOT_SET, it!!.errorCode) }
    }

    @Test
    fun cancelWithBadTicketIdIsInvalidParams() {
        MrgsTestRig.start()
        MRGSUsers.getInstance().setUserId("player-2")
        var error: MRGSError? = null
        support.cancelAccountDeletionRequest(0, Consumer { error = it })
        assertEquals(MRGSMyGamesSupport.INVALID_PARAMS, error!!.errorCode)
    }
}
