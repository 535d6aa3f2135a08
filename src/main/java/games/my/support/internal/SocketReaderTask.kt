package games.my.support.internal

import java.net.Socket

/**
 * The reader thread of [client]: reads frames until the socket fails, then, unless the client was
 * already disconnected on purpose, closes it and tells the listener why.
 */
internal class SocketReaderTask(private val socket: Socket, private val client: WebSocketClient) : () -> Unit {
    override fun invoke() {
        try {
            client.readFrames(socket.getInputStream())
        } catch (t: Throwable) {
            Logger2.log("WSS", t) { "Reader stopped: ${t.message}" }
            if (client.state.getAndSet(ConnectionState.DISCONNECTED) != ConnectionState.DISCONNECTED) {
                client.handler.removeCallbacksAndMessages(null)
                client.closeResources(socket)
                client.listener?.onDisconnected(client, t)
            }
        }
    }
}
