package ru.evtatia.sdk.auth.router.account

import S1.d0_2
import S1.l0_2
import android.app.Activity
import ru.evtatia.sdk.auth.api.AuthProcess
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcess
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.ProcessMapper
import ru.evtatia.sdk.auth.router.auth.AuthFlowListener

/**
 * If activity is null, onBack does nothing, and so does onCancel on the profile route.
 */
internal class AccountNavigator(
    private val navController: l0_2,
    private val processMapper: ProcessMapper,
    private val activity: Activity?,
) : AuthFlowListener {
    override fun onRegistrationResult(registrationProcess: RegistrationProcess, currentRoute: AuthRoute) {
        navController.E(
            processMapper.mapRegistration(registrationProcess)
        ) {
            // Only a route not flagged as added to the back stack goes to e, so routes already
            // kept are left alone.
            if (!currentRoute.isAddedToBackStack) {
                e(currentRoute) { c(true) }
            }
        }
    }

    override fun onAuthResult(process: AuthProcess, currentRoute: AuthRoute) {
        navController.E(
            processMapper.mapProcess(process)
        ) {
            if (!currentRoute.isAddedToBackStack) {
                e(currentRoute) { c(true) }
            }
        }
    }

    override fun onClose() {
        // Closing leads to a non-root profile route with no argument.
        navController.E(AuthRoute.PassportProfile(null, isRoot = false)) {
            f(0)
        }
    }

    override fun onCancel() {
        // A null result from o() counts as not being on the profile route.
        val isProfile = navController.o()?.let { d0_2.h.f(it, AuthRoute.PassportProfile::class) } == true
        // On the profile route, cancelling ends the activity instead of calling G.
        if (isProfile) {
            onBack()
        } else {
            navController.G()
        }
    }

    override fun onBack() {
        activity?.apply {
            // The result is set before finish so the caller receives RESULT_CANCELED.
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }
}
