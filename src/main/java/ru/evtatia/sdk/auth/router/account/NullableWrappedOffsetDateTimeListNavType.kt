/*
 * Handles a single WrappedOffsetDateTime, possibly null, as a navigation argument, even though it
 * declares no list. Reading, from a Bundle in get or from a route in parseValue, goes through
 * OffsetDateTimeJsonDecoder. Writing, in put and serializeAsValue, uses the serializer wrapped by
 * SerializerFactory.nullable. The decoder must therefore accept the serializer's output, and route
 * text is URI-decoded with UriDecodeHelper before decoding.
 */
package ru.evtatia.sdk.auth.router.account

import navigation.NavTypeBase
import android.net.Uri
import android.os.Bundle
import kotlinx.serialization.json.Json
import serializers.SerializerFactory
import ru.evtatia.sdk.auth.api.deserializer.WrappedOffsetDateTime
import ru.evtatia.sdk.auth.qrAuth.navigation.NavBundleReader
import ru.evtatia.sdk.auth.qrAuth.navigation.UriDecodeHelper

internal class NullableWrappedOffsetDateTimeListNavType(private val json: Json.Default) :
    NavTypeBase<WrappedOffsetDateTime?>(
        isNullableAllowed = true
    ) {

    override fun get(bundle: Bundle, key: String): WrappedOffsetDateTime? {
        return NavBundleReader.getString(bundle, "bundle", key, "key", key)
            ?.let {
                // A missing key returns null without reaching the decoder. Otherwise the unchecked
                // cast keeps null and throws ClassCastException on any other returned type.
                OffsetDateTimeJsonDecoder.decodeOffsetDateTime(WrappedOffsetDateTime.Companion, json, it) as WrappedOffsetDateTime?
            }
    }

    override fun parseValue(value: String): WrappedOffsetDateTime? {
        return OffsetDateTimeJsonDecoder.decodeOffsetDateTime(
            WrappedOffsetDateTime.Companion,
            json, UriDecodeHelper.decodeUriArgument(value, "decode(...)", json)
        ) as WrappedOffsetDateTime?
    }

    override fun put(bundle: Bundle, key: String, value: WrappedOffsetDateTime?) {
        bundle.putString(
            key,
            json.encodeToString(SerializerFactory.nullable(WrappedOffsetDateTime.serializer()), value)
        )
    }

    /**
     * Passing null yields "null" after Uri.encode. parseValue receives that back and relies on
     * OffsetDateTimeJsonDecoder to turn it into null.
     */
    override fun serializeAsValue(value: WrappedOffsetDateTime?): String {
        return Uri.encode(
            json.encodeToString(SerializerFactory.nullable(WrappedOffsetDateTime.serializer()), value)
        )
    }
}
