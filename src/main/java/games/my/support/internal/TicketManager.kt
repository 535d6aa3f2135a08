package games.my.support.internal

import android.content.Context
import android.net.Uri
import games.my.support.function.Consumer
import games.my.support.provider.MGCentrifugeCredentialProvider
import java.net.URL
import java.util.Timer
import java.util.concurrent.atomic.AtomicInteger

/**
 * Tracks the unread tickets of [userId]. With [isTracking] (centrifuge enabled) it asks the support
 * server for the count and the channel, then listens on the server's websocket; after
 * [MAX_ATTEMPTS] failed reconnects, or without centrifuge, it asks over HTTP every 3 minutes.
 * [isPaused] (MGSupportParams.canResetConnectionAttemptsToCentrifuge) lets a good HTTP answer reset
 * the attempts and go back to the websocket. Each count goes to [unreadListener].
 */
class TicketManager internal constructor(
    private val context: Context,
    private val projectId: String,
    private val urlBuilder: AuthUrlBuilder,
    private val logger: Logger2,
    private val credentialRequester: (Consumer<MGCentrifugeCredentialProvider.Credential>) -> Unit,
    private val unreadListener: (String?, Int) -> Unit
) {
    var isTracking: Boolean = true
    var isPaused: Boolean = false

    @Volatile
    var userId: String? = null

    @Volatile
    internal var websocket: CentrifugeClient? = null
    internal val retryCount = AtomicInteger(0)
    internal val timer = Timer("MGSupportTickets", true)

    @Volatile
    internal var refreshTimer: CancellableTask? = null
    private var retryTask: CancellableTask? = null

    /** Starts tracking for [ticket], the user id, unless the user has changed since. */
    fun startTracking(ticket: String) {
        if (ticket != userId) return
        if (!isTracking) {
            startPolling(ticket)
            return
        }
        checkUnread(ticket, { reconnectWithDelay(ticket) }) { credential, subscribe ->
            connect(ticket, credential, subscribe)
        }
    }

    /** One extra HTTP check of the current user's count. */
    fun checkTickets() {
        val user = userId ?: return
        logDebug(TAG, TicketCheckLog)
        checkUnread(user, {}) { _, _ -> }
    }

    fun stop() {
        refreshTimer?.cancel()
        refreshTimer = null
        retryTask?.cancel()
        retryCount.set(0)
        websocket?.close()
        websocket = null
    }

    internal fun startPolling(user: String) {
        refreshTimer?.cancel()
        TicketTrackingStarter(this, user).run()
    }

    /**
     * Asks for the credential, then the server for [user]'s count: the count goes to the listener
     * and, with the credential, to [onSubscribe]; any failure ends in [onFailed].
     */
    internal fun checkUnread(
        user: String,
        onFailed: () -> Unit,
        onSubscribe: (MGCentrifugeCredentialProvider.Credential, CentrifugeSubscribe) -> Unit
    ) {
        credentialRequester(Consumer { credential ->
            if (credential == null) {
                logger.log(TAG) { "No centrifuge credential for $user" }
                onFailed()
                return@Consumer
            }
            val url = Uri.parse(urlBuilder.baseUrl).buildUpon().appendEncodedPath("api/v1/tickets/unread")
                .appendQueryParameter("project_id", projectId)
                .appendQueryParameter("user_id", user)
                .build().toString()
            HttpRequest {
                this.url = URL(url)
                headers.add("Authorization" to "Bearer ${credential.request}")
            }.execute(TicketResponseHandler(object : ChannelsResponseHandler {
                override fun onResponse(response: HttpResponse<CentrifugeSubscribe?>) {
                    val subscribe = response.data
                    if (subscribe == null) {
                        logger.log(TAG) { "Unread tickets request failed: ${response.message}" }
                        onFailed()
                    } else if (user == userId) {
                        onUnread(user, subscribe.unread)
                        onSubscribe(credential, subscribe)
                    }
                }

                override fun onFailure(e: Throwable) {
                    logger.log(TAG, e) { "Unread tickets request failed: ${e.message}" }
                }

                override fun onComplete() {
                    onFailed()
                }
            }))
        })
    }

    internal fun onUnread(user: String, count: Int) {
        if (user == userId) unreadListener(user, count)
    }

    private fun connect(user: String, credential: MGCentrifugeCredentialProvider.Credential, subscribe: CentrifugeSubscribe) {
        if (user != userId) return
        val client = CentrifugeClient(this, user, subscribe.url, credential.centrifuge, subscribe.channel)
        val old = websocket
        websocket = client
        old?.close()
        client.start()
    }

    /** False when [client] is no longer wanted; it is then closed. */
    internal fun onCentrifugeConnected(client: CentrifugeClient, clientId: String): Boolean {
        if (websocket !== client) {
            logger.log(TAG, CentrifugeChangedLog(client))
        } else if (client.userId != userId) {
            logger.log(TAG, UserChangedLog(this, clientId))
        } else {
            logger.log(TAG, CentrifugeConnectedLog(client, clientId))
            retryCount.set(0)
            return true
        }
        client.close()
        return false
    }

    internal fun onCentrifugeDisconnected(client: CentrifugeClient, error: Throwable?) {
        if (websocket !== client) {
            logger.log(TAG, CentrifugeDisconnectIgnoredMessage2(client, this))
            return
        }
        // A null error is a close made on purpose.
        if (error == null) return
        websocket = null
        if (error is WebsocketClosedException) {
            logger.log(TAG, CentrifugeExpiredMessage)
            startTracking(client.userId)
        } else {
            logger.log(TAG, CentrifugeErrorMessage)
            logger.log(TAG, CentrifugeReconnectMessage(client))
            reconnectWithDelay(client.userId)
        }
    }

    private fun reconnectWithDelay(user: String) {
        val attempt = retryCount.incrementAndGet()
        logger.log(TAG, ReconnectAttemptMessage(this))
        if (attempt > MAX_ATTEMPTS) {
            logger.log(TAG, ReconnectExhaustedMessage)
            startPolling(user)
            return
        }
        retryTask?.cancel()
        retryTask = CancellableTask(TicketRetryAction(this, user)).also { timer.schedule(it, RECONNECT_DELAY * attempt) }
    }

    internal companion object {
        const val TAG = "MGSupportTicketManager"
        const val MAX_ATTEMPTS = 3
        const val RECONNECT_DELAY = 5_000L
    }
}
