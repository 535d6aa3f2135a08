/*
 * Turns the results of the auth and registration flows into navigation on a NavHostController.
 * ProcessMapper picks the next route from each result. The screen being left is popped when its
 * route is not meant to stay on the back stack. Going back, or cancelling on the profile screen,
 * finishes the host activity with a cancelled result.
 */
package ru.evtatia.sdk.auth.router.account

import android.app.Activity
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavHostController
import ru.evtatia.sdk.auth.api.AuthProcess
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcess
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.ProcessMapper
import ru.evtatia.sdk.auth.router.auth.AuthFlowListener

class AccountNavigator internal constructor(
    private val navController: NavHostController,
    private val processMapper: ProcessMapper,
    private val activity: Activity?,
) : AuthFlowListener {
    override fun onRegistrationResult(registrationProcess: RegistrationProcess, currentRoute: AuthRoute) {
        navController.navigate(
            processMapper.mapRegistrationProcess(registrationProcess)
        ) {
            // A route with isAddedToBackStack false is removed along with its own entry, so
            // pressing back on the new screen skips it.
            if (!currentRoute.isAddedToBackStack) {
                popUpTo(currentRoute) { inclusive = true }
            }
        }
    }

    override fun onAuthResult(process: AuthProcess, currentRoute: AuthRoute) {
        navController.navigate(
            processMapper.mapProcess(process)
        ) {
            if (!currentRoute.isAddedToBackStack) {
                popUpTo(currentRoute) { inclusive = true }
            }
        }
    }

    override fun onClose() {
        navController.navigate(AuthRoute.PassportProfile(null, isAddedToBackStack = false)) {
            popUpTo(0)
        }
    }

    override fun onCancel() {
        // Cancelling on the profile screen closes the activity, and anywhere else it pops one
        // entry.
        val isProfile = navController.currentDestination?.let { it.hasRoute(AuthRoute.PassportProfile::class) } == true
        if (isProfile) {
            onBack()
        } else {
            navController.popBackStack()
        }
    }

    override fun onBack() {
        // When no activity was supplied, going back does nothing.
        activity?.apply {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }
}
