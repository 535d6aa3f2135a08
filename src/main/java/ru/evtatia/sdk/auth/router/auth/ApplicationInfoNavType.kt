/*
 * Carries an optional ApplicationInfo as a navigation argument by turning it into JSON. put and
 * get store that JSON as a Bundle string, and serializeAsValue and parseValue carry it in
 * URI-encoded form.
 */
package ru.evtatia.sdk.auth.router.auth

import androidx.navigation.NavType
import android.net.Uri
import android.os.Bundle
import kotlinx.serialization.json.Json
import ru.evtatia.sdk.auth.api.model.ApplicationInfo
import ru.evtatia.sdk.auth.qrAuth.navigation.NavBundleReader
import ru.evtatia.sdk.auth.qrAuth.navigation.UriDecodeHelper

/**
 * Passing true lets the argument be null; a null value is written as the JSON text "null" and
 * decodes back to null.
 */
class ApplicationInfoNavType(private val json: Json.Default) : NavType<ApplicationInfo?>(true) {

    override fun get(bundle: Bundle, key: String): ApplicationInfo? =
        NavBundleReader.readString(bundle, "bundle", key, "key", key)
            ?.let { json.decodeFromString<ApplicationInfo?>(it) }

    override fun parseValue(value: String): ApplicationInfo? =
        json.decodeFromString<ApplicationInfo?>(UriDecodeHelper.decodeUriArgument(value, "decode(...)", json))

    override fun put(bundle: Bundle, key: String, value: ApplicationInfo?) {
        bundle.putString(key, json.encodeToString<ApplicationInfo?>(value))
    }

    override fun serializeAsValue(value: ApplicationInfo?): String =
        Uri.encode(json.encodeToString<ApplicationInfo?>(value))

}
