/*
 * Gives the r0_2 base, built with false, a JSON form of WrappedOffsetDateTime: h writes it as a
 * Bundle string and a decodes it, while i escapes it with Uri.encode and f reverses that with
 * Uri.decode before parsing.
 */
package ru.evtatia.sdk.auth.router.auth

import S1.r0_2
import android.net.Uri
import android.os.Bundle
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import ru.evtatia.sdk.auth.api.deserializer.WrappedOffsetDateTime

internal class WrappedOffsetDateTimeSerializedNavType(
    val json: Json.Default,
) : r0_2<Any?>(false) {

    override fun a(bundle: Bundle, key: String): Any? {
        return bundle.getString(key)?.let {
            json.decodeFromString<WrappedOffsetDateTime?>(it)
        }
    }

    override fun f(value: String): Any? {
        // Decodes as non-null, so the escaped route value must hold a WrappedOffsetDateTime, not
        // JSON null.
        return json.decodeFromString<WrappedOffsetDateTime>(Uri.decode(value))
    }

    override fun h(bundle: Bundle, key: String, value: Any?) {
        bundle.putString(key, json.encodeToString<WrappedOffsetDateTime>(value as WrappedOffsetDateTime))
    }

    override fun i(value: Any?): String {
        return Uri.encode(json.encodeToString<WrappedOffsetDateTime>(value as WrappedOffsetDateTime))
    }
}
