package games.my.support.internal

import android.os.Handler
import android.os.Looper
import android.os.Message

/** A handler on [looper] that passes each message to [onMessage]. */
internal class MessageHandler(looper: Looper, private val onMessage: (Message) -> Unit) : Handler(looper) {
    override fun handleMessage(msg: Message) {
        onMessage(msg)
    }
}
