/*
 * Lets an optional WrappedOffsetDateTime be a navigation argument: put and get keep it as JSON
 * text in a Bundle, while serializeAsValue and parseValue pass it through route strings.
 */
package ru.evtatia.sdk.auth.router.auth

import androidx.navigation.NavType
import android.net.Uri
import android.os.Bundle
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import ru.evtatia.sdk.auth.api.deserializer.WrappedOffsetDateTime

/**
 * Passing true to NavType allows null for this argument type.
 */
internal class WrappedOffsetDateTimeNullableNavType(
    val json: Json.Default,
) : NavType<Any?>(true) {

    override fun get(bundle: Bundle, key: String): Any? {
        return bundle.getString(key)?.let {
            json.decodeFromString<WrappedOffsetDateTime?>(it)
        }
    }

    override fun parseValue(value: String): Any? {
        return json.decodeFromString<WrappedOffsetDateTime?>(Uri.decode(value))
    }

    override fun put(bundle: Bundle, key: String, value: Any?) {
        // A null value becomes the JSON literal null, which get and parseValue turn back into
        // null.
        bundle.putString(key, json.encodeToString<WrappedOffsetDateTime?>(value as WrappedOffsetDateTime?))
    }

    override fun serializeAsValue(value: Any?): String {
        // Percent-escapes the JSON; parseValue undoes this with Uri.decode.
        return Uri.encode(json.encodeToString<WrappedOffsetDateTime?>(value as WrappedOffsetDateTime?))
    }
}
