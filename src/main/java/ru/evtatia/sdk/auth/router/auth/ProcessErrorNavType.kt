/*
 * Passes a non-null ProcessError between navigation destinations as JSON text, kept as a Bundle
 * string by put and get and URI-encoded by serializeAsValue and parseValue.
 */
package ru.evtatia.sdk.auth.router.auth

import androidx.navigation.NavType
import android.net.Uri
import android.os.Bundle
import kotlinx.serialization.json.Json
import ru.evtatia.sdk.auth.api.model.ProcessError
import ru.evtatia.sdk.auth.qrAuth.navigation.NavBundleReader
import ru.evtatia.sdk.auth.qrAuth.navigation.UriDecodeHelper

/**
 * false keeps null out of this argument, matching the non-null types of parseValue, put and
 * serializeAsValue.
 */
class ProcessErrorNavType(private val json: Json.Default) : NavType<ProcessError>(false) {

    /**
     * Only get returns a nullable result, and it gives null when the reader returns null.
     */
    override fun get(bundle: Bundle, key: String): ProcessError? =
        NavBundleReader.readString(bundle, "bundle", key, "key", key)
            ?.let { json.decodeFromString<ProcessError?>(it) }

    override fun parseValue(value: String): ProcessError =
        json.decodeFromString(ProcessError.serializer(), UriDecodeHelper.decodeUriArgument(value, "decode(...)", json))

    override fun put(bundle: Bundle, key: String, value: ProcessError) {
        bundle.putString(key, json.encodeToString(ProcessError.serializer(), value))
    }

    override fun serializeAsValue(value: ProcessError): String =
        Uri.encode(json.encodeToString(ProcessError.serializer(), value))

}
