/*
 * Holds the log texts of the websocket client, the HTTP layer and the support activity. Each one
 * is a () -> String that builds its text only when it is invoked, so a caller can hand it over
 * without formatting the string first.
 */
package games.my.support.internal

import java.net.HttpURLConnection

/**
 * A Throwable with no message shows as the text null in this and the other error texts, because
 * the template prints a null message as it is.
 */
internal class SendFrameFailedMessage(private val t: Throwable) : () -> String {
    override fun invoke() = "Couldn't queue websocket frame: ${t.message}"
}

internal class SocketCreateErrorLog(private val t: Throwable) : () -> String {
    override fun invoke() = "Couldn't open websocket: ${t.message}"
}

internal class SocketReaderCreateErrorLog(private val t: Throwable) : () -> String {
    override fun invoke() = "Couldn't start websocket reader: ${t.message}"
}

internal class NotifyOpenedErrorLog(private val t: Throwable) : () -> String {
    override fun invoke() = "listener#sendConnect thrown exception: ${t.message}"
}

internal class NotifyMessageErrorLog(private val t: Throwable) : () -> String {
    override fun invoke() = "listener#onMessage thrown exception: ${t.message}"
}

internal class SocketStopFailedMessage(private val t: Throwable) : () -> String {
    override fun invoke() = "Couldn't stop websocket reader: ${t.message}"
}

internal class SendErrorLog(private val t: Throwable) : () -> String {
    override fun invoke() = "Couldn't send close frame: ${t.message}"
}

internal class ReconnectFailedMessage(private val t: Throwable) : () -> String {
    override fun invoke() = "Couldn't schedule reconnect: ${t.message}"
}

/**
 * client.uri is read at invoke time, so the text shows whatever uri the client holds then.
 */
internal class ConnectingLog(private val client: WebSocketClient) : () -> String {
    override fun invoke() = "Connecting to ${client.uri}"
}

internal object ReconnectCalledMessage : () -> String {
    override fun invoke() = "#reconnect called"
}

/**
 * Invoking this reads responseCode and responseMessage at that moment; HttpURLConnection connects
 * to get them if the request has not been sent, and can throw an IOException.
 */
internal class HttpResponseLogMessage(private val connection: HttpURLConnection) : () -> String {
    override fun invoke() = "<-- ${connection.responseCode} ${connection.responseMessage} ${connection.url}"
}

internal class StringValueMessage(private val value: String) : () -> String {
    override fun invoke() = value
}

internal object HttpEndMessage : () -> String {
    override fun invoke() = "<-- END HTTP"
}

internal class ActivityErrorMessage(private val error: String) : () -> String {
    override fun invoke() = "#sendError: $error"
}

/**
 * The tag under which the support activity's messages are logged.
 */
internal object ActivityTags {
    const val TAG = "MGSupportActivity"
}
