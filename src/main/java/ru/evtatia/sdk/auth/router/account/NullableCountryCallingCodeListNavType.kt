/*
 * Carries one CountryCallingCode, or null, through navigation as JSON. Unlike the list types, all
 * four paths use the serializer wrapped by SerializerFactory.nullable, so null is legal in both
 * directions, matching isNullableAllowed = true. Bundle storage holds plain JSON, while routes
 * hold Uri.encode of the same JSON, which parseValue decodes through UriDecodeHelper first.
 */
package ru.evtatia.sdk.auth.router.account

import navigation.NavTypeBase
import android.net.Uri
import android.os.Bundle
import kotlinx.serialization.json.Json
import serializers.SerializerFactory
import ru.evtatia.sdk.auth.api.model.CountryCallingCode
import ru.evtatia.sdk.auth.qrAuth.navigation.NavBundleReader
import ru.evtatia.sdk.auth.qrAuth.navigation.UriDecodeHelper

internal class NullableCountryCallingCodeListNavType(private val json: Json.Default) :
    NavTypeBase<CountryCallingCode?>(isNullableAllowed = true) {

    override fun get(bundle: Bundle, key: String): CountryCallingCode? {
        // Two cases yield null: an absent key, which skips decoding, and a stored JSON null.
        return NavBundleReader.getString(bundle, "bundle", key, "key", key)?.let {
            json.decodeFromString(
                SerializerFactory.nullable(CountryCallingCode.serializer()), it
            )
        }
    }

    override fun parseValue(value: String): CountryCallingCode? {
        return json.decodeFromString(
            SerializerFactory.nullable(CountryCallingCode.serializer()),
            UriDecodeHelper.decodeUriArgument(value, "decode(...)", json)
        )
    }

    override fun put(bundle: Bundle, key: String, value: CountryCallingCode?) {
        bundle.putString(
            key,
            json.encodeToString(SerializerFactory.nullable(CountryCallingCode.serializer()), value)
        )
    }

    /**
     * A null value is encoded as the literal text null, which Uri.encode leaves as "null".
     * parseValue then decodes it back to null.
     */
    override fun serializeAsValue(value: CountryCallingCode?): String {
        return Uri.encode(json.encodeToString(SerializerFactory.nullable(CountryCallingCode.serializer()), value))
    }
}
