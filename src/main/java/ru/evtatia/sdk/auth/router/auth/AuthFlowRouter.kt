package ru.evtatia.sdk.auth.router.auth

import S1.B0_2
import S1.d0_2
import S1.l0_2
import S1.p0_2
import android.app.Activity
import ru.evtatia.sdk.auth.api.AuthProcess
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcess
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.ProcessMapper
import ru.evtatia.sdk.auth.router.Route

internal class AuthFlowRouter(
    private val navController: l0_2,
    private val router: ProcessMapper,
    private val activity: Activity?
) : AuthFlowListener {

    override fun onRegistrationResult(registrationProcess: RegistrationProcess, currentRoute: Route) {
        val route = router.toRoute(registrationProcess)
        // currentRoute, not the new route, is what gets checked against the back stack and passed
        // to builder.e.
        navController.E(route) { builder ->
            navigateToRouteUnlessOnStackForAuth(currentRoute, builder)
        }
    }

    override fun onAuthResult(process: AuthProcess, currentRoute: Route) {
        val route = router.toRoute(process)
        navController.E(route) { builder ->
            navigateToRouteUnlessOnStack(currentRoute, builder)

        }
    }

    override fun onClose() {
        navController.E(AuthRoute.AuthLoading()) { builder ->
            popUpToRoot(builder)
        }
    }

    override fun onCancel() {
        // A null anywhere in this chain does not equal true, so the else branch runs. When the
        // check holds, onBack ends the activity instead.
        if (navController.t()?.d()?.let { d0_2.h.f(it, AuthRoute.AuthLoading::class) } == true) {
            onBack()
        } else {
            navController.G()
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
    private fun popUpToRoot(builder: p0_2) {
        p0_2.f(builder, 0, null, 2, null)
    }

    private fun popUpToInclusive(builder: B0_2) {
        builder.c(true)
    }

    private fun navigateToRouteUnlessOnStack(route: Route, builder: p0_2) {
        // If route is already on the back stack, the builder is left unchanged.
        if (!route.isAddedToBackStack()) {
            builder.e(route) { popUpToBuilder -> popUpToInclusive(popUpToBuilder) }
        }
    }

    private fun popUpToInclusiveForAuth(builder: B0_2) {
        builder.c(true)
    }

    private fun navigateToRouteUnlessOnStackForAuth(route: Route, builder: p0_2) {
        if (!route.isAddedToBackStack()) {
            builder.e(route) { popUpToBuilder -> popUpToInclusiveForAuth(popUpToBuilder) }
        }
    }
}
