/*
 * Carries one UserAccount, or null, through navigation as JSON. It extends androidx NavType
 * directly, and every encode and decode uses the kotlinx builtin nullable wrapper, so a JSON null
 * round-trips. Bundle entries hold raw JSON, while route values are URI-encoded and pass through
 * UriDecodeHelper in parseValue before parsing.
 */
package ru.evtatia.sdk.auth.router.account

import androidx.navigation.NavType
import android.net.Uri
import android.os.Bundle
import kotlinx.serialization.json.Json
import kotlinx.serialization.builtins.nullable
import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.qrAuth.navigation.NavBundleReader
import ru.evtatia.sdk.auth.qrAuth.navigation.UriDecodeHelper

internal class NullableUserAccountListNavType(private val json: Json.Default) :
    NavType<UserAccount?>(isNullableAllowed = true) {

    override fun get(bundle: Bundle, key: String): UserAccount? {
        // This class reads through NavBundleReader.readString, not the getString the sibling types
        // call. A missing key returns null before any decoding.
        return NavBundleReader.readString(bundle, "bundle", key, "key", key)?.let {
            json.decodeFromString(
                UserAccount.serializer().nullable, it
            )
        }
    }

    override fun parseValue(value: String): UserAccount? {
        return json.decodeFromString(
            UserAccount.serializer().nullable,
            UriDecodeHelper.decodeUriArgument(value, "decode(...)", json)
        )
    }

    override fun put(bundle: Bundle, key: String, value: UserAccount?) {
        // A null value is stored as the string null rather than by leaving the key out. get
        // therefore reads it back through the decoder and not through the missing-key branch.
        bundle.putString(
            key,
            json.encodeToString(UserAccount.serializer().nullable, value)
        )
    }

    override fun serializeAsValue(value: UserAccount?): String {
        return Uri.encode(json.encodeToString(UserAccount.serializer().nullable, value))
    }
}
