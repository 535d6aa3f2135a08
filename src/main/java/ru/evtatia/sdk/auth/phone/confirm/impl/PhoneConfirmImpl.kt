package ru.evtatia.sdk.auth.phone.confirm.impl

import ru.evtatia.sdk.auth.api.AuthProcess
import ru.evtatia.sdk.auth.api.analytics.AnalyticsLogger
import ru.evtatia.sdk.auth.api.enrollment.EnrollmentRepository
import ru.evtatia.sdk.auth.api.login.LoginRepository
import ru.evtatia.sdk.auth.api.passwordRecovery.PasswordRecoveryRepository
import ru.evtatia.sdk.auth.api.serverTime.ServerTimeRepository
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.ui.compose.StepViewModelFactory

/** Sends the code from the SMS to the process that asked for it. */
class PhoneConfirmInteractorImpl(
    private val enrollmentRepository: EnrollmentRepository,
    private val loginRepository: LoginRepository,
    private val passwordRecoveryRepository: PasswordRecoveryRepository,
    private val serverTimeRepository: ServerTimeRepository,
) {
    suspend fun confirmPhone(route: AuthRoute.PhoneConfirm, secret: String): AuthProcess =
        enrollmentRepository.confirmPhone(route.processId, secret)
}

class PhoneConfirmAnalytics(private val logger: AnalyticsLogger) {
    fun submitted() = logger.log("phoneConfirm.submit", emptyMap())
}

class PhoneConfirmViewModelFactory(interactor: PhoneConfirmInteractorImpl, analytics: PhoneConfirmAnalytics?) :
    StepViewModelFactory(analytics?.let { it::submitted }, { route, input -> interactor.confirmPhone(route as AuthRoute.PhoneConfirm, input) })
