/*
 * Runs one HTTP call over HttpURLConnection and reports its outcome to a ResponseCallback. The
 * constructor applies the RequestBuilder DSL and copies its url, method, content type, headers and
 * body into fields. execute hands the work to executeBlocking, which opens and configures the
 * connection, picks a media type by method, calls sendRequest and then disconnects. sendRequest
 * writes the body, logs the request, waits at most 30 seconds for the status code, reads the whole
 * response as text and logs it. Any Throwable raised on that path, including a timeout, is passed
 * to callback.onFailure instead of escaping.
 */
package games.my.support.internal

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Callable
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

internal class HttpRequest(builder : RequestBuilder.() -> Unit) {
    private val url : URL
    private val method : HttpMethod
    private val contentType : MediaTypeValue?
    private val headers : List<Pair<String, String>>
    private val body : RawContent?

    init {
        val dsl = RequestBuilder()
        dsl.builder()
        // A builder that leaves url unset makes construction fail with IllegalArgumentException;
        // the other fields take whatever the builder holds.
        this.url = requireNotNull(dsl.url)
        this.method = dsl.method
        this.contentType = dsl.contentType
        this.headers = dsl.headers.toList()
        this.body = dsl.body
    }

    /**
     * Returns at once; the callback is invoked from the task that ThreadUtils2.execute2 runs, not
     * from the caller.
     */
    fun execute(callback: ResponseCallback) {
        ThreadUtils2.execute2(false, Runnable {
            executeBlocking(this, callback)
        })
    }

    private fun sendRequest(
        connection: HttpURLConnection,
        mediaTypeValue: MediaTypeValue
    ) : HttpResponse<String> {
        // Request properties are read before the output stream opens the connection, because
        // HttpURLConnection refuses to return them once connected; the second read below adds
        // Content-Type.
        var headers: Map<String, MutableList<String>>? = connection.requestProperties
        val body = this.body
        if (body != null) {
            connection.doOutput = true
            connection.addRequestProperty("Content-Type", mediaTypeValue.toString())
            headers = connection.requestProperties
            val stream = connection.outputStream
            val bytes = body.bytes
            // body.code is the number of bytes sent, so only the first code bytes of the array go
            // out; e.g. a 100-byte array with code 40 sends 40 bytes.
            val length = body.code
            stream.write(bytes, 0, length)
            try {
                connection.outputStream.close()
            } catch (t : Throwable) {
            }
        }

        // Logging order is the request line, each request header, a blank separator, the body,
        // then an end marker.
        Logger2.log("HTTP", RequestLog(connection))
        if (headers != null) {
            val values = headers.entries.asSequence()
            values.forEach { item -> Logger2.log("HTTP", HeaderLog(item)) }
        }
        Logger2.log("HTTP", SpaceSupplier)
        if (body != null) {
            // The body is copied into a fresh buffer only for logging, with the same code-byte
            // limit used for sending.
            ByteArrayOutputStream().use { outputStream ->
                val bytes = body.bytes
                val length = body.code
                outputStream.write(bytes, 0, length)
                val arrayOutputStream : ByteArrayOutputStream? = outputStream
                Logger2.log("HTTP", StreamContentSupplier(outputStream))
            }
        }
        Logger2.log("HTTP", RequestEndLog(connection))

        // Reading responseCode blocks on the network, so it runs as a separate task and get bounds
        // the wait at 30 seconds; a TimeoutException from get reaches onFailure in
        // executeBlocking.
        val task = FutureTask<Int>(Callable<Int>{
            connection.responseCode
        })
        ThreadUtils2.execute2(false, task)

        val responseCode : Int = task.get(30000L, TimeUnit.MILLISECONDS)
        // HttpURLConnection gives -1 when no status code can be read from the reply.
        if (responseCode == -1) {
            throw IOException("Could not retrieve response code from HttpUrlConnection.")
        } else {
            val msg : String? = connection.responseMessage
            // Codes 200 to 299 read the normal stream; e.g. 404 reads errorStream, so the server's
            // error body is still returned as text.
            val stream : InputStream = if (responseCode in 200..299) {
                connection.inputStream
            } else {
                connection.errorStream
            }
            // The stream is decoded as UTF-8 whatever charset the response names, and use closes
            // the reader.
            val reader = stream.reader().buffered()

            val returnValue : String? = reader.use {
                it.readText()
            }

            Logger2.log("HTTP", HttpResponseLogMessage(connection))
            val entries = connection.headerFields.entries.asSequence()
            for (entry in entries) {
                // The entry with a null key holds the status line, so it is left out of the header
                // log.
                if (entry.key != null) {
                    Logger2.log("HTTP", HeaderLog(entry))
                }
            }
            Logger2.log("HTTP", SpaceSupplier)
            if (returnValue != null) {
                Logger2.log("HTTP", StringValueMessage(returnValue))
            }
            Logger2.log("HTTP", HttpEndMessage)

            // Non-2xx codes come back as an ordinary response, not as a failure.
            return HttpResponse(responseCode, msg, returnValue)
        }
    }

    @Suppress("NestedBlockDepth")
    private companion object {
        private fun executeBlocking(
            request: HttpRequest,
            callback: ResponseCallback
        ) {
            // A failure while opening or configuring the connection goes to onFailure before
            // anything is sent.
            val connection = try {
                (request.url.openConnection() as HttpURLConnection).apply {
                    // Follows the process-wide redirect setting of HttpURLConnection.
                    instanceFollowRedirects = HttpURLConnection.getFollowRedirects()
                    connectTimeout = 30000
                    readTimeout = 30000
                    useCaches = false
                    requestMethod = request.method.toString()
                    // Custom headers are added after this one, so a header with the same name adds
                    // a value instead of replacing it.
                    addRequestProperty("Connection", "close")
                    val urlHeaders = request.headers.asSequence()
                    urlHeaders.forEach {
                        addRequestProperty(it.first, it.second)
                    }
                }
            } catch (t : Throwable) {
                callback.onFailure(t)
                return
            }

            try {
                // GET and PUT send text/plain as Content-Type whenever a body exists, ignoring
                // contentType; POST uses contentType or falls back to JSON. Any other method
                // throws and reaches onFailure.
                val httpResponse = when (request.method) {
                    HttpMethod.GET ->
                        request.sendRequest(connection, MediaTypes.TEXT_PLAIN)
                    HttpMethod.POST -> {
                        val mediaTypeValue = request.contentType ?: MediaTypes.APPLICATION_JSON
                        request.sendRequest(connection, requireNotNull(mediaTypeValue))
                    }
                    HttpMethod.PUT ->
                        request.sendRequest(connection, MediaTypes.TEXT_PLAIN)
                    else -> throw IOException("Unknown request method: ${request.method}")
                }

                // If onResponse itself throws, the same callback also receives onFailure.
                callback.onResponse(httpResponse)
            } catch (t : Throwable) {
                callback.onFailure(t)
            } finally {
                // Disconnect runs after success or failure, and its own errors are ignored so they
                // cannot replace the outcome already reported.
                try {
                    connection.disconnect()
                } catch (t : Throwable) {
                }
            }
        }
    }
}
