/*
 * Carries one WrappedOffsetDateTime, or null, through navigation. The two reading paths decode
 * through OffsetDateTimeJsonDecoder, while the two writing paths encode with the nullable-wrapped
 * WrappedOffsetDateTime serializer. Any change to either side must keep the decoder able to read
 * what the serializer writes, including a JSON null. Route values are URI-encoded, and parseValue
 * decodes them with UriDecodeHelper before handing them to the decoder.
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

internal class NullableWrappedOffsetDateTimeJsonNavType(private val json: Json.Default) :
    NavTypeBase<WrappedOffsetDateTime?>(isNullableAllowed = true) {
    override fun get(bundle: Bundle, key: String): WrappedOffsetDateTime? {
        return NavBundleReader.getString(bundle, "bundle", key, "key", key)?.let {
            // The cast passes null through. It throws ClassCastException if the decoder returns
            // anything other than a WrappedOffsetDateTime.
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
        // A null value is written as the JSON text null, not as a missing key. get therefore hands
        // "null" to OffsetDateTimeJsonDecoder instead of returning early.
        bundle.putString(
            key,
            json.encodeToString(SerializerFactory.nullable(WrappedOffsetDateTime.serializer()), value)
        )
    }

    override fun serializeAsValue(value: WrappedOffsetDateTime?): String {
        return Uri.encode(
            json.encodeToString(SerializerFactory.nullable(WrappedOffsetDateTime.serializer()), value)
        )
    }
}
