/*
 * Handles a non-null WrappedOffsetDateTime as a navigation argument, with two different decode
 * routes. get parses Bundle strings through OffsetDateTimeJsonDecoder, while parseValue parses
 * URI-decoded route strings with the plain serializer, which is also what put and serializeAsValue
 * encode with. Both readers must accept the serializer's JSON.
 */
package ru.evtatia.sdk.auth.router.account

import navigation.NavTypeBase
import android.net.Uri
import android.os.Bundle
import kotlinx.serialization.json.Json
import ru.evtatia.sdk.auth.api.deserializer.WrappedOffsetDateTime
import ru.evtatia.sdk.auth.qrAuth.navigation.NavBundleReader
import ru.evtatia.sdk.auth.qrAuth.navigation.UriDecodeHelper

internal class WrappedOffsetDateTimeDefaultNavType(private val json: Json.Default) :
    NavTypeBase<WrappedOffsetDateTime>(isNullableAllowed = false) {

    override fun get(bundle: Bundle, key: String): WrappedOffsetDateTime? {
        return NavBundleReader.getString(bundle, "bundle", key, "key", key)
            ?.let {
                // A missing key gives null without decoding. The cast keeps a null result and
                // throws ClassCastException for any other type.
                OffsetDateTimeJsonDecoder.decodeOffsetDateTime(WrappedOffsetDateTime.Companion, json, it) as WrappedOffsetDateTime?
            }
    }

    override fun parseValue(value: String): WrappedOffsetDateTime {
        // Because the serializer here is not nullable-wrapped, a route value of null fails to
        // decode instead of returning null.
        return json.decodeFromString(
            WrappedOffsetDateTime.serializer(), UriDecodeHelper.decodeUriArgument(value, "decode(...)", json)
        )
    }

    override fun put(bundle: Bundle, key: String, value: WrappedOffsetDateTime) {
        bundle.putString(key, json.encodeToString(WrappedOffsetDateTime.serializer(), value))
    }

    override fun serializeAsValue(value: WrappedOffsetDateTime): String {
        return Uri.encode(json.encodeToString(WrappedOffsetDateTime.serializer(), value))
    }
}
