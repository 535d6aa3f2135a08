/*
 * Hands the typed email to the right server process. The interactor picks a repository by process
 * type, and the factory passes the route's process type, its id and the typed input to the
 * interactor from inside the shared step view model.
 */
package ru.evtatia.sdk.auth.email.enter.impl

import ru.evtatia.sdk.auth.api.AuthProcess
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.analytics.AnalyticsLogger
import ru.evtatia.sdk.auth.api.account.EmailChangeRepository
import ru.evtatia.sdk.auth.api.enrollment.EnrollmentRepository
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationV2Repository
import ru.evtatia.sdk.auth.api.serverTime.ServerTimeRepository
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.ui.compose.StepViewModelFactory

interface EmailEnterInteractor {
    suspend fun enterEmail(processType: ProcessType, processId: String, email: String): AuthProcess
}

/** Sends the typed email to the enrollment or registration process. */
class EmailEnterInteractorImpl(
    private val enrollmentRepository: EnrollmentRepository? = null,
    private val registrationV2Repository: RegistrationV2Repository? = null,
    private val serverTimeRepository: ServerTimeRepository,
    private val emailChangeRepository: EmailChangeRepository? = null,
) : EmailEnterInteractor {
    /**
     * REGISTRATION calls enterEmail on the registration repository. CHANGE_EMAIL and every other
     * type call setEmail on their own repository. The nullable repository that a type needs must
     * be given, or `!!` throws.
     */
    override suspend fun enterEmail(processType: ProcessType, processId: String, email: String): AuthProcess = when (processType) {
        ProcessType.REGISTRATION -> registrationV2Repository!!.enterEmail(processId, email)
        ProcessType.CHANGE_EMAIL -> emailChangeRepository!!.setEmail(processId, email)
        else -> enrollmentRepository!!.setEmail(processId, email)
    }
}

class EmailEnterAnalyticsMapper(private val analyticsLogger: AnalyticsLogger) {
    fun submitted() = analyticsLogger.log("emailEnter.submit", emptyMap())
}

/**
 * After the `as` statement Kotlin smart-casts route, so route.processType and route.processId are
 * read without a second cast. A route of any other type throws ClassCastException.
 */
class EmailEnterViewModelFactory(interactor: EmailEnterInteractor, analyticsMapper: EmailEnterAnalyticsMapper?) :
    StepViewModelFactory(analyticsMapper?.let { it::submitted }, { route, input ->
        route as AuthRoute.EmailEnter
        interactor.enterEmail(route.processType, route.processId, input)
    })
