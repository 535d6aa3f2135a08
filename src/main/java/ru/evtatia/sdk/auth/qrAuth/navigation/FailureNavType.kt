package ru.evtatia.sdk.auth.qrAuth.navigation

import android.net.Uri
import android.os.Bundle
import androidx.navigation.NavType
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import ru.evtatia.sdk.auth.api.model.Failure

/**
 * Navigation argument type that stores a nullable [Failure] as JSON.
 */
class FailureNavType(
    private val json: Json
) : NavType<Failure?>(isNullableAllowed = true) {

    /**
     * A null value is written as the JSON text "null", which get decodes back to null.
     */
    override fun put(
        bundle: Bundle,
        key: String,
        value: Failure?
    ) = bundle.putString(key, json.encodeToString(value))

    override fun get(
        bundle: Bundle,
        key: String
    ): Failure? {
        return bundle.getString(key)?.let { serialized ->
            json.decodeFromString<Failure?>(serialized)
        }
    }

    /**
     * Reverses serializeAsValue, where quotes and braces in the JSON are percent-encoded so they
     * fit inside the route URI; navigation percent-decodes the value before it arrives here.
     */
    override fun parseValue(value: String): Failure? {
        return json.decodeFromString<Failure?>(value)
    }

    override fun serializeAsValue(value: Failure?): String {
        val encoded = json.encodeToString(value)
        return Uri.encode(encoded)
    }
}
