/*
 * Serializes a non-null list of CountryCallingCode to JSON for navigation, keeping it as a Bundle
 * string in put and get and as URI-encoded text in serializeAsValue and parseValue.
 */
package ru.evtatia.sdk.auth.router.auth

import androidx.navigation.NavType
import android.net.Uri
import android.os.Bundle
import kotlinx.serialization.json.Json
import ru.evtatia.sdk.auth.api.model.CountryCallingCode
import ru.evtatia.sdk.auth.qrAuth.navigation.NavBundleReader
import ru.evtatia.sdk.auth.qrAuth.navigation.UriDecodeHelper

/**
 * The false argument rules out null values for this argument, so parseValue and put work with a
 * non-null list.
 */
class CountryCallingCodeListNavType(private val json: Json.Default) : NavType<List<CountryCallingCode>>(false) {

    override fun get(bundle: Bundle, key: String): List<CountryCallingCode>? =
        NavBundleReader.readString(bundle, "bundle", key, "key", key)
            ?.let { json.decodeFromString<List<CountryCallingCode>?>(it) }

    override fun parseValue(value: String): List<CountryCallingCode> =
        json.decodeFromString<List<CountryCallingCode>>(UriDecodeHelper.decodeUriArgument(value, "decode(...)", json))

    override fun put(bundle: Bundle, key: String, value: List<CountryCallingCode>) {
        bundle.putString(key, json.encodeToString<List<CountryCallingCode>>(value))
    }

    /**
     * This output is meant for parseValue, which undoes the URI encoding before decoding.
     */
    override fun serializeAsValue(value: List<CountryCallingCode>): String =
        Uri.encode(json.encodeToString<List<CountryCallingCode>>(value))

}
