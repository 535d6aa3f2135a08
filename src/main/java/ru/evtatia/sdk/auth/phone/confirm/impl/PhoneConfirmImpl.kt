/*
 * Sends the SMS code to the process the confirm route names. The choice is by the route's process
 * type: phone change, password recovery, or enrollment for every other type. The factory passes
 * StepViewModelFactory an optional submit logger and a lambda that casts the route and calls the
 * interactor.
 */
package ru.evtatia.sdk.auth.phone.confirm.impl

import ru.evtatia.sdk.auth.api.AuthProcess
import ru.evtatia.sdk.auth.api.analytics.AnalyticsLogger
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.account.EmailChangeRepository
import ru.evtatia.sdk.auth.api.account.PasswordChangeRepository
import ru.evtatia.sdk.auth.api.account.PhoneChangeRepository
import ru.evtatia.sdk.auth.api.enrollment.EnrollmentRepository
import ru.evtatia.sdk.auth.api.login.LoginRepository
import ru.evtatia.sdk.auth.api.passwordRecovery.PasswordRecoveryRepository
import ru.evtatia.sdk.auth.api.serverTime.ServerTimeRepository
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.ui.compose.StepViewModelFactory

/** Sends the code from the SMS to the process that asked for it. */
class PhoneConfirmInteractorImpl(
    private val enrollmentRepository: EnrollmentRepository? = null,
    private val loginRepository: LoginRepository? = null,
    private val passwordRecoveryRepository: PasswordRecoveryRepository,
    private val serverTimeRepository: ServerTimeRepository,
    private val emailChangeRepository: EmailChangeRepository? = null,
    private val phoneChangeRepository: PhoneChangeRepository? = null,
    private val passwordChangeRepository: PasswordChangeRepository? = null,
) {
    /**
     * Any type other than CHANGE_PHONE and PASSWORD_RECOVERY, LOGIN included, goes to
     * enrollmentRepository, which must then be non-null.
     */
    suspend fun confirmPhone(route: AuthRoute.PhoneConfirm, secret: String): AuthProcess =
        when (route.processType) {
            ProcessType.CHANGE_PHONE -> phoneChangeRepository!!.confirmPhone(route.processId, secret)
            ProcessType.PASSWORD_RECOVERY -> passwordRecoveryRepository.confirmPhone(route.processId, secret)
            else -> enrollmentRepository!!.confirmPhone(route.processId, secret)
        }
}

class PhoneConfirmAnalytics(private val logger: AnalyticsLogger) {
    fun submitted() = logger.log("phoneConfirm.submit", emptyMap())
}

/**
 * The bound reference it::submitted is passed when analytics is set, null otherwise. The lambda's
 * cast throws ClassCastException for any route that is not PhoneConfirm.
 */
class PhoneConfirmViewModelFactory(interactor: PhoneConfirmInteractorImpl, analyticsMapper: PhoneConfirmAnalytics?) :
    StepViewModelFactory(analyticsMapper?.let { it::submitted }, { route, input -> interactor.confirmPhone(route as AuthRoute.PhoneConfirm, input) })
