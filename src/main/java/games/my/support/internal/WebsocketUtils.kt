package games.my.support.internal

import android.os.Build
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.EOFException
import java.io.IOException
import java.io.InputStream
import java.math.BigInteger
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URI
import java.nio.charset.StandardCharsets
import java.util.Locale
import java.util.Scanner
import java.util.regex.Pattern
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * Websocket handshake and stream helpers.
 */
internal object WebsocketUtils {
    /** Shared empty byte array. */
    val emptyBytes = ByteArray(0)

    fun openWebsocket(url: URI): Socket {
        val socket: Socket
        val port: Int

        // Only ws and wss are accepted; a URI without a port (-1) gets 80 or 443.
        when (url.scheme) {
            "ws" -> {
                socket = Socket()
                port = if (url.port != -1) url.port else 80
            }

            "wss" -> {
                socket = SSLSocketFactory.getDefault().createSocket()
                port = if (url.port != -1) url.port else 443
            }

            else -> {
                throw IllegalArgumentException("Unsupported websocket protocol: ${url.scheme}")
            }
        }

        try {
            // The SSL socket is created unconnected, so this 30000 ms timeout applies to both
            // schemes.
            socket.connect(InetSocketAddress(url.host, port), 30 * 1000) // 30 seconds timeout
            socket.tcpNoDelay = true

            if (socket is SSLSocket) {
                socket.startHandshake()
                if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(url.host, socket.session)) {
                    throw SSLPeerUnverifiedException("Hostname ${url.host} not verified")
                }
            }

            val input = socket.getInputStream()
            val output = socket.getOutputStream()

            val httpQueryBuilder =
                "GET ${url.rawPath.orEmpty().ifEmpty { "/" }}${url.rawQuery?.let { "?$it" } ?: ""} HTTP/1.1\r\n" +
                        "Host: ${url.authority}\r\n" +
                        "Origin: ${url.scheme}://${url.host}\r\n" +
                        "Upgrade: websocket\r\n" +
                        "Connection: Upgrade\r\n" +
                        "Sec-WebSocket-Version: 13\r\n" +
                        "Sec-WebSocket-Key: ICAgICAgdGVzdCAgICAgIA==\r\n" + // fixed key, its accept value is checked below
                        "\r\n"

            output.write(
                httpQueryBuilder.toByteArray(StandardCharsets.US_ASCII)
            )
            output.flush()

            /*
             * Read the header byte by byte, so nothing after the handshake is taken
             * from the socket stream.
             */
            val headerBytes = ByteArrayOutputStream()

            // max header size in bytes
            val headerLimit = 128 * 1024

            var lastWrittenByte = -1
            var headerEndSequence = 0
            var headerByteCount = 0

            // until headers will be completed
            while (headerEndSequence < 2) {
                // Checked before each read, so at most headerLimit + 1 bytes are taken before
                // failing.
                if (headerByteCount > headerLimit) {
                    throw WebSocketProtocolException("Header size limit exceeded: $headerByteCount+")
                }

                val byteValue = input.read()
                if (byteValue == -1) {
                    throw EOFException()
                }

                headerBytes.write(byteValue)

                // headerEndSequence reaches 2 only on CRLF CRLF; e.g. "A: b\r\n\r\n" counts 1 then
                // 2, while "\r\nB" resets it to 0.
                if (lastWrittenByte == '\r'.code && byteValue == '\n'.code) {
                    ++headerEndSequence
                }

                if (lastWrittenByte == '\n'.code && byteValue != '\r'.code) {
                    // a new header line started, so this was not the end of the header
                    headerEndSequence = 0
                }

                // update all values
                lastWrittenByte = byteValue
                ++headerByteCount
            }

            // Requires a reason phrase and at least one header line; group 1 is the status code,
            // group 2 the header lines.
            val responsePattern = Pattern.compile("HTTP/1.\\d (\\d+) .+\r\n((.+\r\n)+)\r\n")

            // ISO-8859-1 maps each byte to one char, so any byte sequence decodes.
            val headerText = String(headerBytes.toByteArray(), StandardCharsets.ISO_8859_1)
            val responseMatcher = responsePattern.matcher(headerText)
            if (responseMatcher.matches() == false) {
                throw WebSocketProtocolException("Invalid handshake response received: $headerText")
            }

            val code = checkNotNull(responseMatcher.group(1))
            val headerLines = checkNotNull(responseMatcher.group(2))

            val responseCode = code.toInt()

            val responseHeaders = headerLines
                .split("\r\n")
                .dropLastWhile { it.isEmpty() }
                .associate {
                    // Names are lowercased for case-insensitive lookup, values trimmed of spaces
                    // and control characters; a repeated name keeps its last value.
                    val idx = it.indexOf(':')
                    it.substring(0, idx).lowercase(Locale.ROOT) to it.substring(idx + 1).trim { char -> char <= ' ' }
                }

            // check all necessary headers
            if (
                responseCode != 101 || // the code is not upgrade
                responseHeaders["upgrade"].isNullOrEmpty() || // the Upgrade header is missing or empty
                responseHeaders["connection"].isNullOrEmpty() || // the Connection header is missing or empty
                responseHeaders["sec-websocket-accept"].isNullOrEmpty() // the websocket accept value is missing or empty
            ) {
                // something went wrong
                socket.soTimeout = 30 * 1000 // 30 seconds timeout
                val message = Scanner(BufferedInputStream(socket.getInputStream()))
                    .useDelimiter("\\A")
                    .findWithinHorizon("(.+)$", 128 * 1024) ?: "''"
                // The rest of the stream is read only for this message, searched within 128 KiB
                // and cut to 100 characters.
                throw IOException("""
                     Upgrade failed
                     code: $responseCode
                     headers: $responseHeaders
                     error: ${message.substring(0, minOf(100, message.length))}
                    """.trimIndent()
                )
            }

            // accept value expected for the fixed Sec-WebSocket-Key sent above
            if (responseHeaders["sec-websocket-accept"] != "Mvk06rdmAgKXtpxPyioaKttw864=") {
                // The expected value is tied to the fixed key in the request; change both
                // together.
                throw WebSocketProtocolException("Websocket magic check failed")
            }

            if (socket.isInputShutdown || socket.isOutputShutdown) {
                throw IOException("websocket connection failed (socket shutdown)")
            }

            return socket
        } catch (t: Throwable) {
            // Any failure closes the socket, ignores close errors and rethrows the original
            // Throwable, so callers never get a half-open socket.
            runCatching {
                socket.close()
            }
            throw t
        }
    }

    /**
     * Below API 33 the first length bytes are copied and read as big-endian two's complement; e.g.
     * {0x01, 0x00} gives 256, {0xFF} gives -1.
     */
    fun toBigInteger(length: Int, buf: ByteArray): BigInteger {
        return if (Build.VERSION.SDK_INT >= 33) {
            BigInteger(buf, 0, length)
        } else {
            BigInteger(buf.copyOfRange(0, length))
        }
    }

    /**
     * Reads up to [length] bytes from [input] into [buffer] starting at [offset].
     * Stops early at the end of the stream and returns the number of bytes read.
     */
    fun readFully(input: InputStream, buffer: ByteArray, offset: Int, length: Int): Int {
        var totalRead = 0
        while (totalRead < length) {
            val bytesRead = input.read(buffer, offset + totalRead, length - totalRead)
            // End of stream stops the loop early; e.g. asking for 10 bytes with 4 left returns 4.
            if (bytesRead < 0) break

            totalRead += bytesRead
        }

        return totalRead
    }
}
