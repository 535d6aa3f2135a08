package ru.evtatia.sdk.auth.password.create.impl

import kotlin.reflect.KClass
import ru.evtatia.sdk.auth.api.AuthProcess
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.analytics.AnalyticsLogger
import ru.evtatia.sdk.auth.api.enrollment.EnrollmentRepository
import ru.evtatia.sdk.auth.api.passwordRecovery.PasswordRecoveryRepository
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationV2Repository
import ru.evtatia.sdk.auth.api.serverTime.ServerTimeRepository
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.ui.compose.StepViewModelFactory

interface PasswordCreateInteractor {
    suspend fun setPassword(processType: ProcessType, processId: String, password: String): AuthProcess
}

/** Sets the new account's password in the enrollment or registration process. */
class PasswordCreateInteractorImpl(
    private val enrollmentRepository: EnrollmentRepository,
    private val registrationV2Repository: RegistrationV2Repository,
    private val passwordRecoveryRepository: PasswordRecoveryRepository,
    private val serverTimeRepository: ServerTimeRepository,
) : PasswordCreateInteractor {
    override suspend fun setPassword(processType: ProcessType, processId: String, password: String): AuthProcess = when (processType) {
        ProcessType.REGISTRATION -> registrationV2Repository.createPassword(processId, password)
        else -> enrollmentRepository.setPassword(processId, password)
    }
}

/** Logs the submit under the name of the flow's process mapper. */
class PasswordCreateAnalyticsMapper(private val logger: AnalyticsLogger, private val mapper: KClass<*>) {
    fun submitted() = logger.log("passwordCreate.submit", mapOf("flow" to mapper.simpleName.orEmpty()))
}

class PasswordCreateViewModelFactory(interactor: PasswordCreateInteractor, analytics: PasswordCreateAnalyticsMapper?) :
    StepViewModelFactory(analytics?.let { it::submitted }, { route, input ->
        route as AuthRoute.PasswordCreate
        interactor.setPassword(route.processType, route.processId, input)
    })
