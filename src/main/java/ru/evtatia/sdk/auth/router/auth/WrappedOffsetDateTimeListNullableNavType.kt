/*
 * Handles an optional WrappedOffsetDateTime for the r0_2 base, built with true, as JSON: h and a
 * store and read the text in a Bundle, and i and f carry it percent-escaped through a route
 * string.
 */
package ru.evtatia.sdk.auth.router.auth

import S1.r0_2
import android.net.Uri
import android.os.Bundle
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import ru.evtatia.sdk.auth.api.deserializer.WrappedOffsetDateTime

internal class WrappedOffsetDateTimeListNullableNavType(
    val json: Json.Default,
) : r0_2<Any?>(true) {

    override fun a(bundle: Bundle, key: String): Any? {
        return bundle.getString(key)?.let {
            json.decodeFromString<WrappedOffsetDateTime?>(it)
        }
    }

    override fun f(value: String): Any? {
        return json.decodeFromString<WrappedOffsetDateTime?>(Uri.decode(value))
    }

    override fun h(bundle: Bundle, key: String, value: Any?) {
        // Null is encoded as the JSON literal null, and a and f decode that back to null.
        bundle.putString(key, json.encodeToString<WrappedOffsetDateTime?>(value as WrappedOffsetDateTime?))
    }

    override fun i(value: Any?): String {
        return Uri.encode(json.encodeToString<WrappedOffsetDateTime?>(value as WrappedOffsetDateTime?))
    }
}
