package ru.evtatia.sdk.auth.email.confirm.impl

import ru.evtatia.sdk.auth.api.AuthProcess
import ru.evtatia.sdk.auth.api.analytics.AnalyticsLogger
import ru.evtatia.sdk.auth.api.enrollment.EnrollmentRepository
import ru.evtatia.sdk.auth.api.login.LoginRepository
import ru.evtatia.sdk.auth.api.passwordRecovery.PasswordRecoveryRepository
import ru.evtatia.sdk.auth.api.serverTime.ServerTimeRepository
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.ui.compose.StepViewModelFactory

interface EmailConfirmInteractor {
    suspend fun confirmEmail(route: AuthRoute.EmailConfirm, secret: String): AuthProcess
}

/** Sends the code from the email to the process that asked for it. */
class EmailConfirmInteractorImpl(
    private val enrollmentRepository: EnrollmentRepository,
    private val loginRepository: LoginRepository,
    private val passwordRecoveryRepository: PasswordRecoveryRepository,
    private val serverTimeRepository: ServerTimeRepository,
) : EmailConfirmInteractor {
    override suspend fun confirmEmail(route: AuthRoute.EmailConfirm, secret: String): AuthProcess =
        enrollmentRepository.confirmEmail(route.processId, secret)
}

class EmailConfirmAnalyticsMapper(private val logger: AnalyticsLogger) {
    fun submitted() = logger.log("emailConfirm.submit", emptyMap())
}

class EmailConfirmViewModelFactory(interactor: EmailConfirmInteractor, analytics: EmailConfirmAnalyticsMapper?) :
    StepViewModelFactory(analytics?.let { it::submitted }, { route, input -> interactor.confirmEmail(route as AuthRoute.EmailConfirm, input) })
