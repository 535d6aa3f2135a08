package games.my.support.internal

import org.json.JSONObject
import java.nio.charset.StandardCharsets

object WebSocketFrames {
    fun createTextFrame(payload: JSONObject) : WebsocketFrame {
        val data = payload.toString().toByteArray(StandardCharsets.UTF_8)
        return WebsocketFrame(frameType = FrameType.TEXT, data = data, length = data.size)
    }

    fun createPingFrame() : WebsocketFrame {
        val data = "ping".toByteArray(StandardCharsets.UTF_8)
        return WebsocketFrame(frameType = FrameType.PING, data = data, length = data.size)
    }
}
