/*
 * Carries a non-null WrappedOffsetDateTime through navigation as JSON text. Writes always use
 * WrappedOffsetDateTime.serializer(): raw in the Bundle, and URI-encoded in routes. Reads differ
 * by source, with Bundle strings going through OffsetDateTimeJsonDecoder and route strings through
 * UriDecodeHelper and then the serializer. The decoder must therefore stay compatible with the
 * serializer's output.
 */
package ru.evtatia.sdk.auth.router.account

import navigation.NavTypeBase
import android.net.Uri
import android.os.Bundle
import kotlinx.serialization.json.Json
import ru.evtatia.sdk.auth.api.deserializer.WrappedOffsetDateTime
import ru.evtatia.sdk.auth.qrAuth.navigation.NavBundleReader
import ru.evtatia.sdk.auth.qrAuth.navigation.UriDecodeHelper

internal class WrappedOffsetDateTimeJsonNavType(private val json: Json.Default) :
    NavTypeBase<WrappedOffsetDateTime>(isNullableAllowed = false) {
    override fun get(bundle: Bundle, key: String): WrappedOffsetDateTime? {
        return NavBundleReader.getString(bundle, "bundle", key, "key", key)?.let {
            // Returns null for a missing key. The cast throws ClassCastException if the decoder
            // yields something other than a WrappedOffsetDateTime.
            OffsetDateTimeJsonDecoder.decodeOffsetDateTime(WrappedOffsetDateTime.Companion, json, it) as WrappedOffsetDateTime?
        }
    }

    /**
     * The serializer is non-nullable, so the route text null is rejected with a serialization
     * exception.
     */
    override fun parseValue(value: String): WrappedOffsetDateTime =
        json.decodeFromString(
            WrappedOffsetDateTime.serializer(), UriDecodeHelper.decodeUriArgument(value, "decode(...)", json)
        )

    override fun put(bundle: Bundle, key: String, value: WrappedOffsetDateTime) {
        bundle.putString(key, json.encodeToString(WrappedOffsetDateTime.serializer(), value))
    }

    override fun serializeAsValue(value: WrappedOffsetDateTime): String {
        return Uri.encode(json.encodeToString(WrappedOffsetDateTime.serializer(), value))
    }
}
