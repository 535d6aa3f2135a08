/*
 * Carries a nullable Account through navigation as JSON text: put and get keep that text in a
 * Bundle, and serializeAsValue and parseValue move it through a route string percent-escaped.
 */
package ru.evtatia.sdk.auth.router.auth

import androidx.navigation.NavType
import android.net.Uri
import android.os.Bundle
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import ru.evtatia.sdk.auth.api.model.Account

internal class AccountNullableNavType(
    val json: Json.Default,
) : NavType<Any?>(true) {

    override fun get(bundle: Bundle, key: String): Any? {
        return bundle.getString(key)?.let {
            json.decodeFromString<Account?>(it)
        }
    }

    override fun parseValue(value: String): Any? {
        return json.decodeFromString<Account?>(Uri.decode(value))
    }

    override fun put(bundle: Bundle, key: String, value: Any?) {
        // A null Account is written as the JSON literal null, which get and parseValue decode back
        // to null.
        bundle.putString(key, json.encodeToString<Account?>(value as Account?))
    }

    override fun serializeAsValue(value: Any?): String {
        // Percent-escaped; parseValue applies Uri.decode first.
        return Uri.encode(json.encodeToString<Account?>(value as Account?))
    }
}
