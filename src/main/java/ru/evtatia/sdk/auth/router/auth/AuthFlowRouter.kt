package ru.evtatia.sdk.auth.router.auth

import android.app.Activity
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.PopUpToBuilder
import ru.evtatia.sdk.auth.api.AuthProcess
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcess
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.ProcessMapper
import ru.evtatia.sdk.auth.router.Route

internal class AuthFlowRouter(
    private val navController: NavHostController,
    private val router: ProcessMapper,
    private val activity: Activity?
) : AuthFlowListener {

    override fun onRegistrationResult(registrationProcess: RegistrationProcess, currentRoute: Route) {
        val route = router.mapRegistrationProcess(registrationProcess)
        // currentRoute, not the new route, is what gets checked against the back stack and passed
        // to popUpTo.
        navController.navigate(route) {
            navigateToRouteUnlessOnStackForAuth(currentRoute, this)
        }
    }

    override fun onAuthResult(process: AuthProcess, currentRoute: Route) {
        val route = router.mapProcess(process)
        navController.navigate(route) {
            navigateToRouteUnlessOnStack(currentRoute, this)

        }
    }

    override fun onClose() {
        navController.navigate(AuthRoute.AuthLoading()) {
            popUpToRoot(this)
        }
    }

    override fun onCancel() {
        // The loading route stays below the first screen and starts the process again when shown,
        // so back over it (or with nothing below) ends the activity instead of stepping back.
        if (navController.previousBackStackEntry?.destination?.let { it.hasRoute(AuthRoute.AuthLoading::class) } != false) {
            onBack()
        } else {
            navController.popBackStack()
        }
    }

    override fun onBack() {
        val context =  activity
        if (context != null) {
            // The result must be set before finish() for the caller to receive RESULT_CANCELED.
            context.setResult(Activity.RESULT_CANCELED)
            context.finish()
        }
    }

    // Pops up to the root of the graph (id 0) with the default pop-up options
    private fun popUpToRoot(builder: NavOptionsBuilder) {
        builder.popUpTo(0)
    }

    private fun popUpToInclusive(builder: PopUpToBuilder) {
        builder.inclusive = true
    }

    private fun navigateToRouteUnlessOnStack(route: Route, builder: NavOptionsBuilder) {
        // If route is already on the back stack, the builder is left unchanged.
        if (!route.isAddedToBackStack) {
            builder.popUpTo(route) { popUpToInclusive(this) }
        }
    }

    private fun popUpToInclusiveForAuth(builder: PopUpToBuilder) {
        builder.inclusive = true
    }

    private fun navigateToRouteUnlessOnStackForAuth(route: Route, builder: NavOptionsBuilder) {
        if (!route.isAddedToBackStack) {
            builder.popUpTo(route) { popUpToInclusiveForAuth(this) }
        }
    }
}
