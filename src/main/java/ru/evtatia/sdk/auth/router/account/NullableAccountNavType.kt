/*
 * Carries a nullable Account as a navigation argument, stored as a JSON string in a Bundle or as
 * URI-encoded JSON in a route. Writing and reading use the same format instance, so both sides
 * share its settings.
 */
package ru.evtatia.sdk.auth.router.account

import S1.r0_2
import android.net.Uri
import android.os.Bundle
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import ru.evtatia.sdk.auth.api.model.Account
import ru.evtatia.sdk.auth.qrAuth.navigation.NavBundleReader
import ru.evtatia.sdk.auth.qrAuth.navigation.UriDecodeHelper

internal class NullableAccountNavType(
    private val format: Json.Default
) : r0_2<Account?>(true) {

    override fun h(bundle: Bundle, key: String, value: Account?) {
        bundle.putString(key, format.encodeToString(value))
    }

    /**
     * A missing string gives null without decoding, and a stored JSON null also decodes to null.
     */
    override fun a(bundle: Bundle, key: String): Account? =
        NavBundleReader.readString(bundle, "bundle", key, "key", key)?.let {
            format.decodeFromString<Account?>(it)
        }

    override fun f(value: String): Account? =
        format.decodeFromString<Account?>(UriDecodeHelper.decodeUriArgument(value, "decode(...)", format))

    /**
     * Uri.encode escapes the JSON so its quotes and braces survive inside a route string.
     */
    override fun i(value: Account?): String =
        Uri.encode(format.encodeToString(value))

}
