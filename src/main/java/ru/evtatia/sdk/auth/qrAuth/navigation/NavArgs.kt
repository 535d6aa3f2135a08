package ru.evtatia.sdk.auth.qrAuth.navigation

import android.net.Uri
import android.os.Bundle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.serialization.decodeArguments
import kotlin.reflect.KClass
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

/** Reads a route argument's raw JSON from the back-stack bundle, naming a missing parameter. */
object NavBundleReader {
    @JvmStatic
    fun readString(bundle: Bundle?, bundleName: String, key: String?, keyName: String, stringKey: String): String? {
        checkNotNull(bundle) { bundleName }
        checkNotNull(key) { keyName }
        return bundle.getString(stringKey)
    }
}

/** Undoes the percent-encoding a NavType gave a JSON argument in the route string. */
object UriDecodeHelper {
    @JvmStatic
    fun decodeUriArgument(value: String, what: String, json: Json): String = checkNotNull(Uri.decode(value)) { what }
}

/** Checks the composable lambda's parameters and hands on its changed-flags. */
object NavArgsHelper {
    @JvmStatic
    fun checkIntArgument(changed: Number, scope: Any?, scopeName: String, entry: Any?, entryName: String): Int {
        checkNotNull(scope) { scopeName }
        checkNotNull(entry) { entryName }
        return changed.toInt()
    }

    /** The typed route of a back-stack entry, decoded with the NavTypes its destination was given. */
    @JvmStatic
    @OptIn(InternalSerializationApi::class)
    fun <T : Any> toRoute(entry: NavBackStackEntry, route: KClass<T>): T =
        route.serializer().decodeArguments(entry.arguments ?: Bundle(), entry.destination.arguments.mapValues { it.value.type })
}
