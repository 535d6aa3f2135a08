/*
 * Serializes a WrappedOffsetDateTime to JSON for the r0_2 base, given false; a and h use a Bundle
 * string, and i and f use a Uri-escaped form that f unescapes before decoding.
 */
package ru.evtatia.sdk.auth.router.auth

import S1.r0_2
import android.net.Uri
import android.os.Bundle
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import ru.evtatia.sdk.auth.api.deserializer.WrappedOffsetDateTime

internal class WrappedOffsetDateTimeNavType3(
    val json: Json.Default,
) : r0_2<Any?>(false) {

    /**
     * Returns null when the key holds no string, though h itself never stores a null, since its
     * cast requires a WrappedOffsetDateTime.
     */
    override fun a(bundle: Bundle, key: String): Any? {
        return bundle.getString(key)?.let {
            json.decodeFromString<WrappedOffsetDateTime?>(it)
        }
    }

    override fun f(value: String): Any? {
        return json.decodeFromString<WrappedOffsetDateTime>(Uri.decode(value))
    }

    override fun h(bundle: Bundle, key: String, value: Any?) {
        bundle.putString(key, json.encodeToString<WrappedOffsetDateTime>(value as WrappedOffsetDateTime))
    }

    override fun i(value: Any?): String {
        return Uri.encode(json.encodeToString<WrappedOffsetDateTime>(value as WrappedOffsetDateTime))
    }
}
