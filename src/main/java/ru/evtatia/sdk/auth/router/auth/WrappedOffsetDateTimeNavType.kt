/*
 * Lets a WrappedOffsetDateTime travel as a navigation argument by converting it to JSON with its
 * kotlinx serializer. Bundles hold the plain JSON string. Route strings carry it URI-encoded so
 * its punctuation cannot break route parsing.
 */
package ru.evtatia.sdk.auth.router.auth

import android.net.Uri
import android.os.Bundle
import androidx.navigation.NavType
import kotlinx.serialization.json.Json
import ru.evtatia.sdk.auth.api.deserializer.WrappedOffsetDateTime

internal class WrappedOffsetDateTimeNavType(
    private val json: Json.Default
) : NavType<WrappedOffsetDateTime>(isNullableAllowed = false) {

    override fun put(bundle: Bundle, key: String, value: WrappedOffsetDateTime) {
        bundle.putString(key, json.encodeToString(WrappedOffsetDateTime.serializer(), value))
    }

    /**
     * Returns null when the key is absent; a present but malformed string makes decoding throw.
     */
    override fun get(bundle: Bundle, key: String): WrappedOffsetDateTime? {
        return bundle.getString(key)?.let {
            json.decodeFromString(WrappedOffsetDateTime.serializer(), it)
        }
    }

    override fun serializeAsValue(value: WrappedOffsetDateTime): String {
        val jsonStr = json.encodeToString(WrappedOffsetDateTime.serializer(), value)
        return Uri.encode(jsonStr)
    }

    /**
     * Reverses serializeAsValue by URI-decoding first and then parsing the JSON.
     */
    override fun parseValue(value: String): WrappedOffsetDateTime {
        val jsonStr = Uri.decode(value)
        return json.decodeFromString(WrappedOffsetDateTime.serializer(), jsonStr)
    }
}
