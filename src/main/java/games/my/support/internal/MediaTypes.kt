package games.my.support.internal

/** A Content-Type header value. */
internal class MediaTypeValue(private val value: String) {
    override fun toString(): String = value
}

internal object MediaTypes {
    @JvmField
    val TEXT_PLAIN = MediaTypeValue("text/plain; charset=utf-8")

    @JvmField
    val APPLICATION_JSON = MediaTypeValue("application/json; charset=utf-8")
}

internal enum class HttpMethod { GET, POST, PUT }
