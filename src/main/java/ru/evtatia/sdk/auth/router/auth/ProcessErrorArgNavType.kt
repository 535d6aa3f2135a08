/*
 * Converts a non-null ProcessError to JSON for navigation, storing it as a Bundle string in h and
 * a and as URI-encoded text in i and f.
 */
package ru.evtatia.sdk.auth.router.auth

import S1.r0_2
import android.net.Uri
import android.os.Bundle
import kotlinx.serialization.json.Json
import ru.evtatia.sdk.auth.api.model.ProcessError
import ru.evtatia.sdk.auth.qrAuth.navigation.NavBundleReader
import ru.evtatia.sdk.auth.qrAuth.navigation.UriDecodeHelper

class ProcessErrorArgNavType(private val json: Json.Default) : r0_2<ProcessError>(false) {

    override fun a(bundle: Bundle, key: String): ProcessError? =
        NavBundleReader.readString(bundle, "bundle", key, "key", key)
            ?.let { json.decodeFromString<ProcessError?>(it) }

    /**
     * f, h and i pass ProcessError.serializer() explicitly, while a uses the nullable reified form
     * so its result can be null.
     */
    override fun f(value: String): ProcessError =
        json.decodeFromString(ProcessError.serializer(), UriDecodeHelper.decodeUriArgument(value, "decode(...)", json))

    override fun h(bundle: Bundle, key: String, value: ProcessError) {
        bundle.putString(key, json.encodeToString(ProcessError.serializer(), value))
    }

    override fun i(value: ProcessError): String =
        Uri.encode(json.encodeToString(ProcessError.serializer(), value))

}
