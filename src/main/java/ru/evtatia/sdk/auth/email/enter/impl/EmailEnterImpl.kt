package ru.evtatia.sdk.auth.email.enter.impl

import ru.evtatia.sdk.auth.api.AuthProcess
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.analytics.AnalyticsLogger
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
    private val enrollmentRepository: EnrollmentRepository,
    private val registrationV2Repository: RegistrationV2Repository,
    private val serverTimeRepository: ServerTimeRepository,
) : EmailEnterInteractor {
    override suspend fun enterEmail(processType: ProcessType, processId: String, email: String): AuthProcess = when (processType) {
        ProcessType.REGISTRATION -> registrationV2Repository.enterEmail(processId, email)
        else -> enrollmentRepository.setEmail(processId, email)
    }
}

class EmailEnterAnalyticsMapper(private val logger: AnalyticsLogger) {
    fun submitted() = logger.log("emailEnter.submit", emptyMap())
}

class EmailEnterViewModelFactory(interactor: EmailEnterInteractor, analytics: EmailEnterAnalyticsMapper?) :
    StepViewModelFactory(analytics?.let { it::submitted }, { route, input ->
        route as AuthRoute.EmailEnter
        interactor.enterEmail(route.processType, route.processId, input)
    })
