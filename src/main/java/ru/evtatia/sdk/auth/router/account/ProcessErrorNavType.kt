/*
 * Passes a non-null ProcessError through navigation as JSON. put stores the JSON in a Bundle under
 * the key, and serializeAsValue URI-encodes it for a route. parseValue decodes the route form
 * through UriDecodeHelper, and get reads the Bundle form.
 */
package ru.evtatia.sdk.auth.router.account

import navigation.NavTypeBase
import android.net.Uri
import android.os.Bundle
import kotlinx.serialization.json.Json
import serializers.SerializerFactory
import ru.evtatia.sdk.auth.api.model.ProcessError
import ru.evtatia.sdk.auth.qrAuth.navigation.NavBundleReader
import ru.evtatia.sdk.auth.qrAuth.navigation.UriDecodeHelper

internal class ProcessErrorNavType(private val json: Json.Default) : NavTypeBase<ProcessError>(isNullableAllowed = false) {
    override fun get(bundle: Bundle, key: String): ProcessError? {
        // Only get wraps the serializer with SerializerFactory.nullable. A stored JSON null
        // therefore yields null here, as does a missing key.
        return NavBundleReader.getString(bundle, "bundle", key, "key", key)?.let {
            json.decodeFromString(
                SerializerFactory.nullable(ProcessError.serializer()), it
            )
        }
    }

    override fun parseValue(value: String): ProcessError {
        // The plain, non-nullable serializer is used here, so a route value of null is rejected
        // with a serialization exception instead of producing null.
        return json.decodeFromString(ProcessError.serializer(), UriDecodeHelper.decodeUriArgument(value, "decode(...)", json))
    }

    override fun put(bundle: Bundle, key: String, value: ProcessError) {
        bundle.putString(key, json.encodeToString(ProcessError.serializer(), value))
    }

    override fun serializeAsValue(value: ProcessError): String {
        return Uri.encode(json.encodeToString(ProcessError.serializer(), value))
    }
}
