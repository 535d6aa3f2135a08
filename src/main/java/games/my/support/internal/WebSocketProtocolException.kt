/*
 * IOException that readFrames throws when an incoming frame is malformed.
 */
package games.my.support.internal

import java.io.IOException

internal class WebSocketProtocolException(message : String) : IOException(message)
