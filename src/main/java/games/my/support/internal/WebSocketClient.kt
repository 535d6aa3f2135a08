/*
 * Runs a WebSocket client over a plain Socket: connect opens it, starts a reader thread and tells
 * the listener, and readFrames parses incoming frames, answers pings, turns close frames into
 * exceptions and passes data payloads to the listener. Frames to send are not written in this
 * file; sendFrame posts them as messages to a handler on the dedicated WSS HandlerThread. state
 * moves to CONNECTED in connect and back to DISCONNECTED through a compare-and-set in disconnect,
 * so one caller performs each teardown. connect, disconnect and scheduleReconnect are synchronized
 * on the instance, and closeResources releases the stream, socket and reader thread.
 */
package games.my.support.internal

import android.os.HandlerThread
import android.os.SystemClock
import java.io.DataOutputStream
import java.io.EOFException
import java.io.IOException
import java.io.InputStream
import java.net.Socket
import java.net.URI
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread
import games.my.support.internal.WebsocketUtils.openWebsocket
import games.my.support.internal.WebsocketUtils.readFully
import games.my.support.internal.WebsocketUtils.toBigInteger

internal class WebSocketClient(val uri: URI) {
    /**
     * Written under the instance lock but volatile so other threads read the latest socket.
     */
    @Volatile var socket : Socket? = null
    var outputStream : DataOutputStream? = null
    var readerThread : Thread? = null
    var listener : CentrifugeConnectionHandler? = null
    /**
     * Elapsed-realtime millis of the last frame header read, set again on connect; volatile
     * because the reader thread writes it.
     */
    @Volatile var lastReceivedAt = 0L
    val state = AtomicReference<ConnectionState>(ConnectionState.DISCONNECTED)
    /**
     * Started in init before handler is built, since the handler posts onto this thread's looper.
     */
    @JvmField val handlerThread : HandlerThread
    val handler : MessageHandler

    init {
        this.handlerThread = HandlerThread("WSS").also(HandlerThread::start)
        this.handler = MessageHandler(handlerThread.looper, SocketMessageHandler(this))
    }

    /**
     * what selects the action for the handler; readFrames uses 3 for a pong and disconnect uses 5
     * for a close. Errors building or posting the message are only logged, so the caller never
     * learns a frame was lost.
     */
    fun sendFrame(what : Int, frame : WebsocketFrame) {
        try {
            val msg = NetworkUtils.obtainAsyncMessage(handler, what, frame)
            handler.sendMessage(msg)
        } catch (t : Throwable) {
            Logger2.log("WSS", t, SendFrameFailedMessage(t))
        }
    }

    @Synchronized
    fun scheduleReconnect() {
        disconnect(null)
        if (handlerThread.isAlive) {
            handler.postDelayed(HandlerQuitter(this), 2000L)
        }
    }

    @Synchronized
    fun connect() {
        Logger2.log("WSS", ConnectingLog(this))
        // Releases any earlier stream, socket and reader thread before opening a new one.
        closeResources(socket)
        val s = try {
            val s = openWebsocket(uri)
            // A read that waits 30 seconds without data then fails with SocketTimeoutException.
            s.soTimeout = 30000
            socket = s
            // state becomes CONNECTED before the output stream exists; if that step throws, the
            // catch resets it to DISCONNECTED.
            state.set(ConnectionState.CONNECTED)
            outputStream = DataOutputStream(s.getOutputStream().buffered())
            s
        } catch (t : Throwable) {
            Logger2.log("WSS", t, SocketCreateErrorLog(t))
            state.set(ConnectionState.DISCONNECTED)
            try {
                socket?.close()
            } catch (e : Throwable) {
            }
            // The listener learns of the failure through onDisconnected with its cause, and no
            // reader thread is started.
            listener?.onDisconnected(this, t)
            return
        }

        // Starts the idle clock here so time since the last frame is measured from connect until
        // the first frame arrives.
        lastReceivedAt = SystemClock.elapsedRealtime()

        readerThread = try {
            thread(block = SocketReaderTask(s, this))
        } catch (t : Throwable) {
            Logger2.log("WSS", t, SocketReaderCreateErrorLog(t))
            state.set(ConnectionState.DISCONNECTED)
            try {
                s.close()
            } catch (e : Throwable) {
            }
            listener?.onDisconnected(this, t)
            return
        }
        // sendConnect is called from a task given to ThreadUtils2.execute2 rather than inside this
        // synchronized method; its errors are only logged.
        ThreadUtils2.execute2(false, Runnable {
            try {
                listener?.sendConnect(this)
            } catch (t : Throwable) {
                Logger2.log("WSS", t, NotifyOpenedErrorLog(t))
            }
        })
    }

    /**
     * Loops until the thread is interrupted; every other exit is a thrown exception, including end
     * of stream and a server close.
     */
    @Throws(IOException::class)
    fun readFrames(stream: InputStream) {
        // Eight-byte scratch buffer reused for the header, the close code and the extended length;
        // it is replaced only for a close payload longer than 8 bytes.
        var opcodeBytes = ByteArray(8)
        while (!Thread.interrupted()) {
            // readFully returning fewer bytes than asked means the stream ended.
            if (readFully(stream, opcodeBytes, 0, 2) < 2)
                throw EOFException()// connection is closed

            lastReceivedAt = SystemClock.elapsedRealtime()
            val byte0 = opcodeBytes[0]
            val rsv1 = byte0.toInt() and 0x40 != 0
            val rsv2 = byte0.toInt() and 0x20 != 0
            val rsv3 = byte0.toInt() and 0x10 != 0
            val opcode = (byte0.toInt() and 0xf).toByte()
            val byte1 = opcodeBytes[1]
            // For an unmasked byte, mask keeps the 7-bit payload length, e.g. byte1 0x05 gives
            // mask 5 and reserved 0. A set top bit, sign-extended by toInt, makes reserved
            // nonzero, so a masked frame from the server is rejected as corrupt.
            var mask = byte1.toInt() and 0x80.inv()
            val reserved = byte1.toInt() and 0x7f.inv()
            if (reserved != 0 || rsv1 || rsv2 || rsv3) {
                throw WebSocketProtocolException("Corrupt data received from server")
            }
            Logger2.log("WSS", ControlCodeLog(opcode))
            var closePayload = WebsocketUtils.emptyBytes
            // Control frames must carry their full length in 7 bits, so the 126 and 127 markers
            // are refused for them.
            if (opcode >= 8) {
                // control messages (starting from 8)
                if (mask > 125 || mask < 0) {
                    throw IOException("Control frame exceeds allowed size")
                }
                // The ping payload is echoed in a PONG of the same length.
                if (opcode == 9.toByte()) {
                    // Ping
                    val bytes = ByteArray(mask)
                    if (readFully(stream, bytes, 0, mask) < mask) {
                        throw EOFException("Couldn't read payload for ping message")
                    }
                    val frame = WebsocketFrame(FrameType.PONG, bytes, mask)
                    sendFrame(3, frame)
                    continue
                }
                if (opcode == 8.toByte()) {
                    var code = 0
                    // A close body starts with a 2-byte code read into positions 1 and 2; clearing
                    // position 0 lets the first three bytes be read as that code with a zero high
                    // byte.
                    if (mask >= 2) {
                        mask -= 2
                        if (readFully(stream, opcodeBytes, 1, 2) < 2) {
                            throw EOFException()// connection is closed
                        }
                        opcodeBytes[0] = 0
                        code = toBigInteger(3, opcodeBytes).toInt()
                    }

                    if (mask > 0) {
                        // The scratch array holds 8 bytes, so a longer reason text needs a new
                        // array; closePayload copies exactly mask bytes.
                        if (mask > 8) {
                            opcodeBytes = ByteArray(mask)
                        }
                        if (readFully(stream, opcodeBytes, 0, mask) < mask) {
                            throw WebsocketSocketException("Couldn't read payload for close message")
                        }
                        closePayload = opcodeBytes.copyOf(mask)
                    }
                    val reason = "Sever closed connection: [$code] - " + String(closePayload, Charsets.UTF_8)
                    // Close code 3005 raises WebsocketClosedException; any other code, or no code
                    // at all (0), raises WebsocketSocketException, both carrying the code and
                    // reason text.
                    if (code == 3005) {
                        throw WebsocketClosedException(reason)
                    }
                    throw WebsocketSocketException(reason)
                }
            }

            // extended payload length: 16 bit for 126, 64 bit for 127
            if (mask == 126) {
                // Length 126 means a 2-byte length follows, read the same way as the close code.
                if (readFully(stream, opcodeBytes, 1, 2) < 2) {
                    throw EOFException()// connection is closed
                }
                opcodeBytes[0] = 0
                mask = toBigInteger(3, opcodeBytes).toInt()
            } else if (mask == 127) {
                if (readFully(stream, opcodeBytes, 0, 8) < 8) {
                    throw EOFException()// connection is closed
                }
                // Length 127 uses all 8 bytes; a value that does not fit a non-negative Int is
                // refused, since the payload is read into one array.
                val length = toBigInteger(8, opcodeBytes).toLong()
                if (length < 0L || length > Int.MAX_VALUE.toLong()) {
                    throw WebSocketProtocolException("Frame payload length out of range")
                }
                mask = length.toInt()
            }

            // Control opcodes other than ping and close, such as pong, are discarded by skipping
            // their payload.
            if (opcode >= 8) {
                // other control messages are skipped
                var skip = mask.toLong()
                // skip may move fewer bytes or none; a zero result falls back to reading one byte,
                // which also detects end of stream. E.g. 10 to skip with skip returning 4 then 0
                // leaves 6, the single read brings it to 5, and the loop continues.
                while (skip > 0L) {
                    val currentSkipped = stream.skip(skip)
                    if (currentSkipped > 0L && currentSkipped <= skip) {
                        skip -= currentSkipped
                        continue
                    }
                    if (currentSkipped != 0L) {
                        throw WebSocketProtocolException("Unable to skip exactly")
                    }
                    if (stream.read() == -1) {
                        throw EOFException()
                    }
                    skip -= 1
                }
                continue
            }

            // not control
            Logger2.log("WSS", ReceivedDataLog)
            // Text, binary and continuation frames are treated alike: the whole payload is read
            // into one array of the announced length.
            val payload = ByteArray(mask)
            if (readFully(stream, payload, 0, mask) < mask) {
                // connection is closed
                throw EOFException("Couldn't read message")
            }
            // Listener errors are logged and do not stop the reader loop.
            ThreadUtils2.execute2(false, Runnable {
                try {
                    listener?.onMessage(this, payload)
                } catch (t : Throwable) {
                    Logger2.log("WSS", t, NotifyMessageErrorLog(t))
                }
            })
        }
    }

    @Synchronized
    fun disconnect(t : Throwable?) {
        // Retries the compare-and-set until it wins or sees DISCONNECTED, so a repeated or
        // concurrent call does nothing.
        while (true) {
            val current = state.get()
            if (current == ConnectionState.DISCONNECTED) {
                break
            }

            if (state.compareAndSet(current, ConnectionState.DISCONNECTED)) {
                // Drops every queued frame and delayed task on the handler before the close frame
                // is queued.
                handler.removeCallbacksAndMessages(null)

                // close code 1001 followed by the reason "bye"
                val reason = byteArrayOf(3, -23, 98, 121, 101)
                val frame = WebsocketFrame(FrameType.CONNECTION_CLOSE, reason, 5)
                val s = socket
                // With no usable socket, resources close and the listener is told at once;
                // otherwise the close frame is queued with what 5, and neither closeResources nor
                // onDisconnected is called here.
                if (s == null || s.isClosed || !s.isConnected) {
                    closeResources(socket)
                    listener?.onDisconnected(this, t)
                } else {
                    sendFrame(5, frame)
                }
                break
            }
        }
    }

    /**
     * Closing the socket unblocks a read on the reader thread, which is then also interrupted;
     * readFrames checks interruption between frames.
     */
    fun closeResources(socket: Socket?) {
        outputStream?.let {
            try {
                it.close()
            } catch (t : Throwable) {
            }
        }

        socket?.let {
            try {
                it.close()
            } catch (t : Throwable) {
            }
        }

        // readerThread is cleared before interrupting, so a later call does not act on the same
        // thread again.
        readerThread?.also { task ->
            readerThread = null
            if (!task.isInterrupted && task.isAlive) {
                try {
                    task.interrupt()
                } catch (t : Exception) {
                    Logger2.log("WSS", t, SocketStopFailedMessage(t))
                }
            }
        }
    }
}
