/*
 * Converts lists of Account to JSON text so they can travel as navigation arguments: put and get
 * keep the JSON as a Bundle string under the key, while serializeAsValue and parseValue wrap the
 * same JSON in URI encoding.
 */
package ru.evtatia.sdk.auth.router.auth

import androidx.navigation.NavType
import android.net.Uri
import android.os.Bundle
import kotlinx.serialization.json.Json
import ru.evtatia.sdk.auth.api.model.Account
import ru.evtatia.sdk.auth.qrAuth.navigation.NavBundleReader
import ru.evtatia.sdk.auth.qrAuth.navigation.UriDecodeHelper

internal class AccountNavType(private val json: Json.Default) : NavType<List<Account>>(false) {

    /**
     * Yields null without decoding when the reader returns null.
     */
    override fun get(bundle: Bundle, key: String): List<Account>? =
            NavBundleReader.readString(bundle, "bundle", key, "key", key)?.let { json.decodeFromString<List<Account>?>(it) }

    override fun parseValue(value: String): List<Account> =
            json.decodeFromString<List<Account>>(UriDecodeHelper.decodeUriArgument(value, "decode(...)", json))

    override fun put(bundle: Bundle, key: String, value: List<Account>) {
        bundle.putString(key, json.encodeToString<List<Account>>(value))
    }

    /**
     * An empty list becomes "[]", which is encoded as "%5B%5D".
     */
    override fun serializeAsValue(value: List<Account>): String =
            Uri.encode(json.encodeToString<List<Account>>(value))

}
