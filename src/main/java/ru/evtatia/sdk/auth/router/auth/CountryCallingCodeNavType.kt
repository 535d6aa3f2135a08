/*
 * Converts an optional CountryCallingCode to and from JSON for navigation arguments, with put and
 * get using a Bundle string and serializeAsValue and parseValue using URI-encoded text.
 */
package ru.evtatia.sdk.auth.router.auth

import androidx.navigation.NavType
import android.net.Uri
import android.os.Bundle
import kotlinx.serialization.json.Json
import ru.evtatia.sdk.auth.api.model.CountryCallingCode
import ru.evtatia.sdk.auth.qrAuth.navigation.NavBundleReader
import ru.evtatia.sdk.auth.qrAuth.navigation.UriDecodeHelper

class CountryCallingCodeNavType(private val json: Json.Default) : NavType<CountryCallingCode?>(true) {

    /**
     * Returns null when the reader returns null; a stored "null" string also decodes to null.
     */
    override fun get(bundle: Bundle, key: String): CountryCallingCode? =
            NavBundleReader.readString(bundle, "bundle", key, "key", key)
                    ?.let { json.decodeFromString<CountryCallingCode?>(it) }

    override fun parseValue(value: String): CountryCallingCode? =
        json.decodeFromString<CountryCallingCode?>(UriDecodeHelper.decodeUriArgument(value, "decode(...)", json))

    override fun put(bundle: Bundle, key: String, value: CountryCallingCode?) {
        bundle.putString(key, json.encodeToString<CountryCallingCode?>(value))
    }

    /**
     * A null value serializes to "null", which Uri.encode leaves unchanged.
     */
    override fun serializeAsValue(value: CountryCallingCode?): String =
        Uri.encode(json.encodeToString<CountryCallingCode?>(value))

}
