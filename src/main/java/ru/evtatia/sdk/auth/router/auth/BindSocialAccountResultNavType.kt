/*
 * Moves an optional BindSocialAccountResult between screens as JSON text: put and get store it in
 * a Bundle under the key, and serializeAsValue and parseValue carry it inside a route with URI
 * encoding.
 */
package ru.evtatia.sdk.auth.router.auth

import androidx.navigation.NavType
import android.net.Uri
import android.os.Bundle
import kotlinx.serialization.json.Json
import ru.evtatia.sdk.auth.api.account.socialAccount.model.BindSocialAccountResult
import ru.evtatia.sdk.auth.qrAuth.navigation.NavBundleReader
import ru.evtatia.sdk.auth.qrAuth.navigation.UriDecodeHelper

class BindSocialAccountResultNavType(private val json: Json.Default) : NavType<BindSocialAccountResult?>(true) {

    /**
     * A null from the reader returns null; otherwise the JSON is decoded with the nullable
     * serializer, so a stored "null" also gives null.
     */
    override fun get(bundle: Bundle, key: String): BindSocialAccountResult? =
        NavBundleReader.readString(bundle, "bundle", key, "key", key)
            ?.let { json.decodeFromString<BindSocialAccountResult?>(it) }

    override fun parseValue(value: String): BindSocialAccountResult? =
        json.decodeFromString<BindSocialAccountResult?>(UriDecodeHelper.decodeUriArgument(value, "decode(...)", json))

    override fun put(bundle: Bundle, key: String, value: BindSocialAccountResult?) {
        bundle.putString(key, json.encodeToString<BindSocialAccountResult?>(value))
    }

    override fun serializeAsValue(value: BindSocialAccountResult?): String =
        Uri.encode(json.encodeToString<BindSocialAccountResult?>(value))

}
