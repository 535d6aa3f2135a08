/*
 * Builds the QR sign-in graph, starting on the confirmation of the given process. The flow then
 * goes to the success or failure destination. The failure route carries a Failure?, which needs
 * its own NavType to be put into and read back from the route.
 */
package ru.evtatia.sdk.auth.qrAuth.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import kotlin.reflect.typeOf
import kotlinx.serialization.json.Json
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.api.model.Failure
import ru.evtatia.sdk.auth.qrAuth.di.QrAuthComponent
import ru.evtatia.sdk.auth.utils.AuthUtils2

/** The QR sign-in graph: the confirmation of [processId], then its success or failure. */
@Composable
internal fun QrAuthNavHost(component: QrAuthComponent, config: Config, processId: String, utils: AuthUtils2) {
    // Remembered, so the back stack survives recomposition.
    val navController = rememberNavController()
    NavHost(navController, startDestination = QrAuthRoute.AuthInfo(processId)) {
        composable<QrAuthRoute.AuthInfo> { QrAuthComposableContent(config, utils, navController, component).content(this, it) }
        // Without this type map, the route's Failure? argument has no NavType to encode or decode
        // it.
        composable<QrAuthRoute.AuthFailure>(typeMap = mapOf(typeOf<Failure?>() to FailureNavType(Json))) {
            // The current composer and zero changed-flags are passed by hand to the returned
            // content.
            QrAuthFailureContent(component).invoke(this, it, currentComposer, 0)
        }
        composable<QrAuthRoute.AuthSuccess> { QrAuthSuccessContent(config, component).invoke(this, it, currentComposer, 0) }
    }
}
