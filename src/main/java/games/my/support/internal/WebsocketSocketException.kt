/*
 * Socket exception type for errors on the websocket socket.
 */
package games.my.support.internal

import java.net.SocketException

internal class WebsocketSocketException(msg: String) : SocketException(msg)
