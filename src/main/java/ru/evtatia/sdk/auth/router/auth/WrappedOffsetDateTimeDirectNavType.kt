/*
 * Moves a WrappedOffsetDateTime between JSON text and the r0_2 base, built with false: h stores
 * the text in a Bundle and a reads it back, while i percent-escapes it for a route string and f
 * applies Uri.decode before parsing.
 */
package ru.evtatia.sdk.auth.router.auth

import S1.r0_2
import android.net.Uri
import android.os.Bundle
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import ru.evtatia.sdk.auth.api.deserializer.WrappedOffsetDateTime

internal class WrappedOffsetDateTimeDirectNavType(
    val json: Json.Default,
) : r0_2<Any?>(false) {

    override fun a(bundle: Bundle, key: String): Any? {
        return bundle.getString(key)?.let {
            json.decodeFromString<WrappedOffsetDateTime?>(it)
        }
    }

    override fun f(value: String): Any? {
        return json.decodeFromString<WrappedOffsetDateTime>(Uri.decode(value))
    }

    /**
     * The value must be a non-null WrappedOffsetDateTime, or the cast throws.
     */
    override fun h(bundle: Bundle, key: String, value: Any?) {
        bundle.putString(key, json.encodeToString<WrappedOffsetDateTime>(value as WrappedOffsetDateTime))
    }

    override fun i(value: Any?): String {
        return Uri.encode(json.encodeToString<WrappedOffsetDateTime>(value as WrappedOffsetDateTime))
    }
}
