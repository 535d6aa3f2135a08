package games.my.support.internal

import org.json.JSONObject

/**
 * The support server's answer to the unread-tickets request: the count, and the websocket URL and
 * channel on which later counts are pushed.
 */
internal class CentrifugeSubscribe(json: JSONObject) {
    val unread: Int = json.getInt("unread")
    val channel: String = json.getString("channel")
    val url: String = json.getString("url")

    override fun toString() = "CentrifugeSubscribe(unread=$unread, channel=$channel, url=$url)"
}

/** A publication pushed on a channel; [data] is its payload, if it has one. */
internal class CentrifugeEvent(push: JSONObject) {
    val channel: String = push.optString("channel")
    val data: JSONObject? = push.optJSONObject("pub")?.optJSONObject("data")

    override fun toString() = "CentrifugeEvent(channel=$channel, data=$data)"
}

/** Answer of the unread-tickets request; [onComplete] follows a failure. */
internal interface ChannelsResponseHandler {
    fun onResponse(response: HttpResponse<CentrifugeSubscribe?>)

    fun onFailure(e: Throwable)

    fun onComplete()
}

/** Turns the channel's publications into unread counts for [userId]. */
internal class UnreadCountEventHandler(private val manager: TicketManager, private val userId: String) {
    @Volatile
    var errorOccurred: Boolean = false

    fun onEvent(event: CentrifugeEvent) {
        Logger2.log(TicketManager.TAG, ChannelEventLog(event))
        val data = event.data
        if (data == null || !data.has("unread")) {
            Logger2.log(TicketManager.TAG, NoPayloadLog)
            return
        }
        manager.onUnread(userId, data.getInt("unread"))
    }

    fun onError(t: Throwable, centrifuge: CentrifugeClient) {
        errorOccurred = true
        Logger2.log(TicketManager.TAG, ChannelErrorLog(t, centrifuge))
    }
}
