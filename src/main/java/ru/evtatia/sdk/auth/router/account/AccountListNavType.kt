/*
 * Carries a list of Account through navigation as JSON text. put and get keep the raw JSON in a
 * Bundle under the given key. serializeAsValue URI-encodes that JSON for a route, and parseValue
 * runs the route string through UriDecodeHelper before parsing, so the two must stay paired. The
 * json parameter's type, Json.Default, admits only the library's default Json instance.
 */
package ru.evtatia.sdk.auth.router.account

import navigation.NavTypeBase
import android.net.Uri
import android.os.Bundle
import kotlinx.serialization.internal.f_2
import kotlinx.serialization.json.Json
import serializers.SerializerFactory
import ru.evtatia.sdk.auth.api.model.Account
import ru.evtatia.sdk.auth.qrAuth.navigation.NavBundleReader
import ru.evtatia.sdk.auth.qrAuth.navigation.UriDecodeHelper

internal class AccountListNavType(private val json: Json.Default) :
    NavTypeBase<List<Account>>(isNullableAllowed = false) {

    override fun get(bundle: Bundle, key: String): List<Account>? {
        // A missing key returns null without decoding, and a stored JSON null also decodes to null
        // because this read wraps the serializer in SerializerFactory.nullable.
        return NavBundleReader.getString(bundle, "bundle", key, "key", key)?.let {
            json.decodeFromString(SerializerFactory.nullable(f_2(Account.serializer())), it)
        }
    }

    override fun parseValue(value: String): List<Account> {
        return json.decodeFromString(
            f_2(Account.serializer()),
            UriDecodeHelper.decodeUriArgument(value, "decode(...)", json)
        )
    }

    override fun put(bundle: Bundle, key: String, value: List<Account>) {
        bundle.putString(key, json.encodeToString(f_2(Account.serializer()), value))
    }

    override fun serializeAsValue(value: List<Account>): String {
        return Uri.encode(json.encodeToString(f_2(Account.serializer()), value))
    }
}
