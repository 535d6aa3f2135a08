// Stand-in for the API endpoint (https://<api host>/method/<name>) of the mini-app platform and the sign-in service,
// which can't be had: an HTTP server on loopback that hands each method call to the first of its servers that serves
// the method (MiniAppApiServer, SignInApiServer, IdentityServer) and answers its result as {"response": ...} (names in
// snake_case, as the kit reads them) or {"error": {error_code, error_msg}}; also the platform's images (/images/<name>,
// the files beside this class: the apps' icon app_icon.png) and the photo host (each /photo/ address is a plain grey
// square, PNG).
package com.vk.superapp.api.standin

import com.google.gson.JsonObject
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.superapp.api.internal.extensions.ApiJson
import org.json.JSONArray
import org.json.JSONObject
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import javax.imageio.ImageIO
import kotlin.concurrent.thread

/** A server behind the endpoint: its answer to one method call, null for a method that it doesn't serve. */
fun interface ApiServer {
    fun call(method: String, params: Map<String, String>): Any?
}

/** The endpoint of [servers], in order; MiniAppApiServer answers any method (an unknown one with an error), so it goes last. */
class MiniAppApiHttp(private vararg val servers: ApiServer) : Closeable {
    private val socket = ServerSocket(0, 50, InetAddress.getLoopbackAddress())

    /** The host to point the API calls at (the setting "superapp.api.host"). */
    val host: String = "127.0.0.1:${socket.localPort}"

    init {
        servers.filterIsInstance<MiniAppApiServer>().forEach { it.imagesHost = host }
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
        val image = path.takeIf { it.startsWith("/images/") }?.let { javaClass.getResourceAsStream(it.substringAfterLast('/')) }
        if (image != null) return respond(client, "image/png", image.use { it.readBytes() })
        val body = CharArray(length).also { var read = 0; while (read < length) read += input.read(it, read, length - read) }
        val params = String(body).split("&").filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }
        if (path.startsWith("/photo/")) return respond(client, "image/png", PHOTO)
        val method = path.removePrefix("/method/")
        val json = try {
            when (val result = servers.firstNotNullOfOrNull { it.call(method, params) } ?: throw MiniAppApiServer.ApiError(3, "Unknown method passed: $method")) {
                is JSONObject, is JSONArray, is Number, is Boolean, is String -> JSONObject().put("response", result).toString()
                else -> JsonObject().apply { add("response", ApiJson.gson.toJsonTree(result)) }.toString()
            }
        } catch (e: Exception) {
            // A server's refusal, also where a blocking wait wrapped it; any other failure is an invalid parameter.
            val cause = generateSequence<Throwable>(e) { it.cause }.firstOrNull { it is MiniAppApiServer.ApiError || it is VKApiExecutionException }
            val code = (cause as? MiniAppApiServer.ApiError)?.code ?: (cause as? VKApiExecutionException)?.code ?: INVALID_PARAMS
            JSONObject().put("error", JSONObject().put("error_code", code).put("error_msg", (cause ?: e).message)).toString()
        }
        respond(client, "application/json", json.toByteArray())
    }

    private fun respond(client: Socket, type: String, bytes: ByteArray) {
        client.getOutputStream().apply {
            write("HTTP/1.1 200 OK\r\nContent-Type: $type\r\nContent-Length: ${bytes.size}\r\nConnection: close\r\n\r\n".toByteArray())
            write(bytes)
            flush()
        }
    }

    override fun close() = socket.close()

    private companion object {
        const val INVALID_PARAMS = 100
        val PHOTO: ByteArray = ByteArrayOutputStream().also { png ->
            val square = BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB)
            for (x in 0 until 100) for (y in 0 until 100) square.setRGB(x, y, 0x9E9E9E)
            ImageIO.write(square, "png", png)
        }.toByteArray()
    }
}
