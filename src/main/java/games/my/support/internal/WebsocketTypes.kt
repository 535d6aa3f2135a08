package games.my.support.internal

internal enum class ConnectionState { DISCONNECTED, CONNECTING, CONNECTED, RECONNECTING }

/** Websocket opcodes (RFC 6455). */
internal enum class FrameType(val code: Int) {
    TEXT(0x1),
    CONNECTION_CLOSE(0x8),
    PING(0x9),
    PONG(0xA)
}

/** What a [WebSocketClient] tells its owner: opened (send the connect command), a message, closed. */
internal interface CentrifugeConnectionHandler {
    fun sendConnect(client: WebSocketClient)

    fun onMessage(client: WebSocketClient, data: ByteArray)

    fun onDisconnected(client: WebSocketClient, error: Throwable?)
}
