/*
 * Converts an optional WrappedOffsetDateTime to JSON text for navigation arguments, with a and h
 * working on a Bundle string and f and i on URI-encoded text.
 */
package ru.evtatia.sdk.auth.router.auth

import S1.r0_2
import android.net.Uri
import android.os.Bundle
import kotlinx.serialization.json.Json
import ru.evtatia.sdk.auth.api.deserializer.WrappedOffsetDateTime
import ru.evtatia.sdk.auth.qrAuth.navigation.NavBundleReader
import ru.evtatia.sdk.auth.qrAuth.navigation.UriDecodeHelper
import ru.evtatia.sdk.auth.router.account.OffsetDateTimeJsonDecoder

class OffsetDateTimeNavType(private val json: Json.Default) : r0_2<WrappedOffsetDateTime?>(true) {

    /**
     * Reads go through OffsetDateTimeJsonDecoder while h and i write with the Json instance
     * directly, so the decoder must accept what encodeToString produces for a value to survive a
     * round trip.
     */
    override fun a(bundle: Bundle, key: String): WrappedOffsetDateTime? =
        NavBundleReader.readString(bundle, "bundle", key, "key", key)
            ?.let { OffsetDateTimeJsonDecoder.decodeOffsetDateTime(WrappedOffsetDateTime.Companion, json, it) as WrappedOffsetDateTime? }

    override fun f(value: String): WrappedOffsetDateTime? =
        OffsetDateTimeJsonDecoder.decodeOffsetDateTime(
            WrappedOffsetDateTime.Companion,
            json,
            UriDecodeHelper.decodeUriArgument(value, "decode(...)", json)
        ) as WrappedOffsetDateTime?

    override fun h(bundle: Bundle, key: String, value: WrappedOffsetDateTime?) {
        bundle.putString(key, json.encodeToString<WrappedOffsetDateTime?>(value))
    }

    override fun i(value: WrappedOffsetDateTime?): String =
        Uri.encode(json.encodeToString<WrappedOffsetDateTime?>(value))

}
