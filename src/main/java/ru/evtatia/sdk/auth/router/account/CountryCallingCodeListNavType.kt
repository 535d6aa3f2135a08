/*
 * Moves a list of CountryCallingCode between a Bundle entry and a route argument, with JSON as the
 * only format. Bundle storage keeps plain JSON, while the route form is that same JSON after
 * Uri.encode. parseValue undoes the encoding through UriDecodeHelper before parsing.
 */
package ru.evtatia.sdk.auth.router.account

import navigation.NavTypeBase
import android.net.Uri
import android.os.Bundle
import kotlinx.serialization.internal.f_2
import kotlinx.serialization.json.Json
import serializers.SerializerFactory
import ru.evtatia.sdk.auth.api.model.CountryCallingCode
import ru.evtatia.sdk.auth.qrAuth.navigation.NavBundleReader
import ru.evtatia.sdk.auth.qrAuth.navigation.UriDecodeHelper

internal class CountryCallingCodeListNavType(private val json: Json.Default) :
    NavTypeBase<List<CountryCallingCode>>(isNullableAllowed = false) {

    override fun get(bundle: Bundle, key: String): List<CountryCallingCode>? {
        // A missing key yields null without decoding. The read uses SerializerFactory.nullable, so
        // a stored JSON null also comes back as null, even though the type is declared
        // non-nullable.
        return NavBundleReader.getString(bundle, "bundle", key, "key", key)?.let {
            json.decodeFromString(
                SerializerFactory.nullable(f_2(CountryCallingCode.serializer())), it
            )
        }
    }

    override fun parseValue(value: String): List<CountryCallingCode> {
        return json.decodeFromString(
            f_2(CountryCallingCode.serializer()),
            UriDecodeHelper.decodeUriArgument(value, "decode(...)", json)
        )
    }

    override fun put(bundle: Bundle, key: String, value: List<CountryCallingCode>) {
        bundle.putString(key, json.encodeToString(f_2(CountryCallingCode.serializer()), value))
    }

    /**
     * For example, an empty list is encoded as "[]" and Uri.encode turns it into "%5B%5D".
     * parseValue must restore the brackets before the JSON can parse.
     */
    override fun serializeAsValue(value: List<CountryCallingCode>): String {
        return Uri.encode(json.encodeToString(f_2(CountryCallingCode.serializer()), value))
    }
}
