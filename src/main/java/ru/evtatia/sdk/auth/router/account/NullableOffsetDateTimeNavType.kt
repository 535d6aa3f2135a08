/*
 * Carries a nullable WrappedOffsetDateTime as a navigation argument, stored as JSON in a Bundle or
 * as URI-encoded JSON in a route. Encoding calls format directly. Both read paths decode through
 * WrappedOffsetDateTimeJson.decodeNullable with the companion and the same format.
 */
package ru.evtatia.sdk.auth.router.account

import S1.r0_2
import android.net.Uri
import android.os.Bundle
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import ru.evtatia.sdk.auth.api.deserializer.WrappedOffsetDateTime
import ru.evtatia.sdk.auth.qrAuth.navigation.NavBundleReader
import ru.evtatia.sdk.auth.qrAuth.navigation.UriDecodeHelper

internal class NullableOffsetDateTimeNavType(
    private val format: Json.Default,
) : r0_2<WrappedOffsetDateTime?>(true) {

    override fun h(bundle: Bundle, key: String, value: WrappedOffsetDateTime?) {
        bundle.putString(key, format.encodeToString(value))
    }

    /**
     * A missing bundle string yields null before any decoding is tried.
     */
    override fun a(bundle: Bundle, key: String): WrappedOffsetDateTime? =
        NavBundleReader.readString(bundle, "bundle", key, "key", key)?.let {
            WrappedOffsetDateTimeJson.decodeNullable(WrappedOffsetDateTime.Companion, format, it) as WrappedOffsetDateTime?
        }

    /**
     * The route argument is URI-decoded first and then parsed exactly as the bundle path does.
     */
    override fun f(value: String): WrappedOffsetDateTime? =
        WrappedOffsetDateTimeJson.decodeNullable(
            WrappedOffsetDateTime.Companion,
            format,
            UriDecodeHelper.decodeUriArgument(value, "decode(...)", format)
        ) as WrappedOffsetDateTime?

    override fun i(value: WrappedOffsetDateTime?): String =
        Uri.encode(format.encodeToString(value))

}
