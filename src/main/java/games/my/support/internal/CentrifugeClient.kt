package games.my.support.internal

import org.json.JSONObject
import java.io.IOException
import java.net.URI

/**
 * One Centrifugo connection over [WebSocketClient]: sends the connect command with [token],
 * subscribes to [channel] once connected, and hands pushed counts and the disconnect to [manager].
 */
internal class CentrifugeClient(
    private val manager: TicketManager,
    val userId: String,
    url: String,
    private val token: String,
    private val channel: String
) : CentrifugeConnectionHandler {

    private val socket = WebSocketClient(URI(url))
    private val events = UnreadCountEventHandler(manager, userId)

    init {
        socket.listener = this
    }

    fun start() {
        Logger2.log(TicketManager.TAG, ConnectMessage)
        socket.state.set(ConnectionState.CONNECTING)
        socket.handler.sendMessage(NetworkUtils.obtainAsyncMessage(socket.handler, 1, null))
    }

    /** Closes the connection on purpose and ends the client's thread. */
    fun close() {
        socket.scheduleReconnect()
    }

    override fun sendConnect(client: WebSocketClient) {
        val connect = JSONObject().put("token", token)
        client.sendFrame(3, WebSocketFrames.createTextFrame(JSONObject().put("id", 1).put("connect", connect)))
    }

    override fun onMessage(client: WebSocketClient, data: ByteArray) {
        // Centrifugo may put several replies in one frame, one JSON object a line.
        for (line in String(data, Charsets.UTF_8).split('\n')) {
            if (line.isBlank()) continue
            val reply = JSONObject(line)
            when {
                reply.has("error") ->
                    events.onError(IOException(reply.getJSONObject("error").optString("message")), this)
                reply.has("connect") -> {
                    if (manager.onCentrifugeConnected(this, reply.getJSONObject("connect").optString("client"))) {
                        val subscribe = JSONObject().put("channel", channel)
                        client.sendFrame(3, WebSocketFrames.createTextFrame(JSONObject().put("id", 2).put("subscribe", subscribe)))
                    }
                }
                reply.has("push") -> events.onEvent(CentrifugeEvent(reply.getJSONObject("push")))
            }
        }
    }

    override fun onDisconnected(client: WebSocketClient, error: Throwable?) {
        Logger2.log(TicketManager.TAG, ChannelClosedLog(this, events))
        manager.onCentrifugeDisconnected(this, error)
    }

    override fun toString() = "CentrifugeClient(channel=$channel, url=${socket.uri})"
}
