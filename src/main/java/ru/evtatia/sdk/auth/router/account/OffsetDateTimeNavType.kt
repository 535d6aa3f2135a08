/*
 * Carries a non-null WrappedOffsetDateTime as a navigation argument, stored as JSON in a Bundle or
 * as URI-encoded JSON in a route.
 */
package ru.evtatia.sdk.auth.router.account

import S1.r0_2
import android.net.Uri
import android.os.Bundle
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import ru.evtatia.sdk.auth.api.deserializer.WrappedOffsetDateTime
import ru.evtatia.sdk.auth.qrAuth.navigation.NavBundleReader
import ru.evtatia.sdk.auth.qrAuth.navigation.UriDecodeHelper

internal class OffsetDateTimeNavType(
    private val format: Json.Default,
) : r0_2<WrappedOffsetDateTime>(false) {

    override fun h(bundle: Bundle, key: String, value: WrappedOffsetDateTime) {
        bundle.putString(key, format.encodeToString(value))
    }

    /**
     * Reading from the bundle still returns a nullable value: a missing key gives null, and
     * parsing goes through decodeNullable rather than the direct decode used for routes.
     */
    override fun a(bundle: Bundle, key: String): WrappedOffsetDateTime? =
        NavBundleReader.readString(bundle, "bundle", key, "key", key)?.let {
            WrappedOffsetDateTimeJson.decodeNullable(WrappedOffsetDateTime.Companion, format, it) as WrappedOffsetDateTime?
        }

    /**
     * Decodes straight to a non-null value, so a JSON null in the route fails here instead of
     * returning null.
     */
    override fun f(value: String): WrappedOffsetDateTime =
        format.decodeFromString<WrappedOffsetDateTime>(UriDecodeHelper.decodeUriArgument(value, "decode(...)", format))

    override fun i(value: WrappedOffsetDateTime): String =
        Uri.encode(format.encodeToString(value))

}
