/*
 * Routes the code the user typed from an email to the server process that sent it, choosing the
 * repository by the route's process type. It then wires that call, and an optional analytics hook,
 * into the shared step view model factory.
 */
package ru.evtatia.sdk.auth.email.confirm.impl

import ru.evtatia.sdk.auth.api.AuthProcess
import ru.evtatia.sdk.auth.api.analytics.AnalyticsLogger
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.account.EmailChangeRepository
import ru.evtatia.sdk.auth.api.account.PasswordChangeRepository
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
    private val enrollmentRepository: EnrollmentRepository? = null,
    private val loginRepository: LoginRepository? = null,
    private val passwordRecoveryRepository: PasswordRecoveryRepository,
    private val serverTimeRepository: ServerTimeRepository,
    private val emailChangeRepository: EmailChangeRepository? = null,
    private val passwordChangeRepository: PasswordChangeRepository? = null,
) : EmailConfirmInteractor {
    /**
     * CHANGE_EMAIL goes to the email-change repository and PASSWORD_RECOVERY goes to password
     * recovery. Every other type, such as ENROLLMENT, goes to enrollment. A nullable repository
     * must be supplied for the types that reach it, or `!!` throws NullPointerException before any
     * request is made.
     */
    override suspend fun confirmEmail(route: AuthRoute.EmailConfirm, secret: String): AuthProcess =
        when (route.processType) {
            ProcessType.CHANGE_EMAIL -> emailChangeRepository!!.confirmEmail(route.processId, secret)
            ProcessType.PASSWORD_RECOVERY -> passwordRecoveryRepository.confirmEmail(route.processId, secret)
            else -> enrollmentRepository!!.confirmEmail(route.processId, secret)
        }
}

class EmailConfirmAnalyticsMapper(private val analyticsLogger: AnalyticsLogger) {
    fun submitted() = analyticsLogger.log("emailConfirm.submit", emptyMap())
}

/**
 * A null analytics mapper passes no submit hook. The route must be an EmailConfirm, or the cast
 * throws ClassCastException.
 */
class EmailConfirmViewModelFactory(interactor: EmailConfirmInteractor, analyticsMapper: EmailConfirmAnalyticsMapper?) :
    StepViewModelFactory(analyticsMapper?.let { it::submitted }, { route, input -> interactor.confirmEmail(route as AuthRoute.EmailConfirm, input) })
