/*
 * Runs each websocket handler message: codes 1 and 2 connect, 3 and 4 write the frame in obj, with
 * 4 carrying the pings scheduled here, and 5 writes a final frame and closes. Each successful
 * write of a non-close frame stores the time in lastReceivedAt and moves the single pending ping
 * 20 s ahead. A failed write on a dead socket disconnects; on a live one it schedules a reconnect
 * in 5 s unless one is under way.
 */
package games.my.support.internal

import android.os.Message
import android.os.SystemClock
import android.util.Log
import java.io.IOException

internal class SocketMessageHandler(private val receiver: WebSocketClient) : (Message) -> Unit {

  override fun invoke(message: Message) {
    when (message.what) {
      // Both codes clear queued connect requests first, so several triggers collapse into one
      // connect call.
      1, 2 -> {
        receiver.handler.removeMessages(1)
        receiver.handler.removeMessages(2)
        receiver.connect()
      }
      else -> {
        // Idle time since the last successful write; 5000 ms here reschedules the ping for 15000
        // ms.
        val reso = SystemClock.elapsedRealtime() - receiver.lastReceivedAt
        // A ping waits until 20 seconds have passed since the last frame was written.
        if (message.what == 4 && reso < 20000L) {
          // A fresh ping replaces the one in this message, and removing code 4 first keeps one
          // ping queued.
          val ping = WebSocketFrames.createPingFrame()
          val pingMessage: Message = NetworkUtils.obtainAsyncMessage(receiver.handler, 4, ping)
          receiver.handler.removeMessages(4)
          receiver.handler.sendMessageDelayed(
            pingMessage, 20000L - reso
          )
        } else {
          // A null or non-frame obj is only logged at debug level and the message is dropped.
          val frame: WebsocketFrame? = message.obj as? WebsocketFrame
          if (frame == null) {
            Logger2.debug("WSS") { "#onEvent couldn't find frame for event: ${message.what}" }
          } else {
            when (message.what) {
              // Writes the last frame, then closes the socket and notifies the listener.
              5 -> {
                // Stays null when the write succeeds, so the listener gets no error.
                var reason: IOException? = null
                try {
                  Logger2.log("WSS") { "Outgoing message: $frame" }
                  frame.writeTo(receiver.outputStream!!)
                } catch (err: IOException) {
                  reason = err
                  Logger2.log("WSS", err, SendErrorLog(err))
                } finally {
                  // In finally, so closing and notifying happen whether or not the write threw.
                  receiver.closeResources(receiver.socket)
                  receiver.listener?.onDisconnected(receiver, reason)
                }
              }
              3, 4 -> {
                try {
                  Logger2.log("WSS") { "Outgoing message: $frame" }
                  frame.writeTo(receiver.outputStream!!)
                  // Set only after a successful write; a failed write leaves the idle time
                  // unchanged.
                  receiver.lastReceivedAt = SystemClock.elapsedRealtime()
                  // No ping follows a close frame; otherwise any pending ping is pushed back a
                  // full 20 s.
                  if (frame.opcode != FrameType.CONNECTION_CLOSE) {
                    val pingFrame: WebsocketFrame = WebSocketFrames.createPingFrame()
                    val pingMessage: Message =
                      NetworkUtils.obtainAsyncMessage(receiver.handler, 4, pingFrame)
                    receiver.handler.removeMessages(4)
                    receiver.handler.sendMessageDelayed(pingMessage, 20000L)
                  }
                } catch (err: IOException) {
                  Logger2.log("WSS", err) { "failed to send websocket message, cause: ${err.message}" }
                  val socket = receiver.socket
                  // A missing or closed socket is not retried; the connection is torn down with
                  // the write error.
                  if (socket == null || socket.isClosed || !socket.isConnected) {
                    receiver.disconnect(err)
                  } else {
                    // The check and the switch to RECONNECTING run under the receiver's lock, so
                    // other holders of that lock cannot slip in between.
                    synchronized(receiver) {
                      when (receiver.state.get()) {
                        // Already connecting, reconnecting or down: schedule nothing.
                        ConnectionState.CONNECTING, ConnectionState.RECONNECTING, ConnectionState.DISCONNECTED -> {}
                        else -> {
                          Logger2.log(
                            "WSS", ReconnectCalledMessage
                          )
                          try {
                            receiver.state.set(ConnectionState.RECONNECTING)
                            // Drops every queued message, including pending pings and unsent
                            // frames, before posting code 2 after 5000 ms.
                            receiver.handler.removeCallbacksAndMessages(null)
                            val reconnectMessage = NetworkUtils.obtainAsyncMessage(receiver.handler, 2, null)
                            receiver.handler.sendMessageDelayed(reconnectMessage, 5000)
                          } catch (fault: Throwable) {
                            Logger2.log(
                              "WSS", fault, ReconnectFailedMessage(fault)
                            )
                          }
                        }
                      }
                    }
                  }
                }
              }
              else -> {
                // Unknown codes are reported only when logging is enabled.
                if (Logger2.isEnabled) {
                  Log.w("MGSupport", "[WSS] #onEvent unknown event: ${message.what}")
                }
              }
            }
          }
        }
      }
    }
  }
}
