/*
 * Builds frames to send: a text frame carrying a JSON object encoded as UTF-8, and a ping frame
 * with a fixed four-byte payload; in both, length is the encoded byte count.
 */
package games.my.support.internal

import org.json.JSONObject
import java.nio.charset.StandardCharsets

internal object WebSocketFrames {
    fun createTextFrame(payload: JSONObject) : WebsocketFrame {
        val data = payload.toString().toByteArray(StandardCharsets.UTF_8)
        return WebsocketFrame(opcode = FrameType.TEXT, payload = data, length = data.size)
    }

    fun createPingFrame() : WebsocketFrame {
        val data = "ping".toByteArray(StandardCharsets.UTF_8)
        return WebsocketFrame(opcode = FrameType.PING, payload = data, length = data.size)
    }
}
