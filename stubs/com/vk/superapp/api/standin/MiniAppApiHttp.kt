// Stand-in for the mini-app platform's API endpoint (https://<api host>/method/<name>), which can't be
// had: an HTTP server on loopback that hands each method call to MiniAppApiServer and answers its
// result as {"response": ...} or {"error": {error_code, error_msg}}.
package com.vk.superapp.api.standin

import org.json.JSONObject
import java.io.Closeable
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import kotlin.concurrent.thread

class MiniAppApiHttp(private val server: MiniAppApiServer) : Closeable {
    private val socket = ServerSocket(0, 50, InetAddress.getLoopbackAddress())

    /** The host to point the API calls at (the setting "superapp.api.host"). */
    val host: String = "127.0.0.1:${socket.localPort}"

    init {
        thread(isDaemon = true, name = "mini-app-api") {
            while (!socket.isClosed) {
                val client = runCatching { socket.accept() }.getOrNull() ?: break
                thread(isDaemon = true) { client.use(::answer) }
            }
        }
    }

    private fun answer(client: Socket) {
        val input = client.getInputStream().bufferedReader()
        val path = input.readLine()?.split(" ")?.getOrNull(1).orEmpty()
        var length = 0
        while (true) {
            val line = input.readLine() ?: break
            if (line.isEmpty()) break
            if (line.startsWith("Content-Length:", ignoreCase = true)) length = line.substringAfter(":").trim().toInt()
        }
        val body = CharArray(length).also { var read = 0; while (read < length) read += input.read(it, read, length - read) }
        val params = String(body).split("&").filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }
        val json = try {
            JSONObject().put("response", server.call(path.removePrefix("/method/"), params))
        } catch (e: MiniAppApiServer.ApiError) {
            JSONObject().put("error", JSONObject().put("error_code", e.code).put("error_msg", e.message))
        }
        val bytes = json.toString().toByteArray()
        client.getOutputStream().apply {
            write("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: ${bytes.size}\r\nConnection: close\r\n\r\n".toByteArray())
            write(bytes)
            flush()
        }
    }

    override fun close() = socket.close()
}
