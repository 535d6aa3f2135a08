/*
 * Sets the new password for a sign-up, registration, password change or recovery process, and
 * drives the screen that collects it. The interactor picks a repository by process type and
 * returns the next AuthProcess. The factory's reducer keeps both fields in PasswordCreateState and
 * clears errorText on every edit. A SubmitPassword action is acted on only when the state is
 * valid: it logs analytics, shows loading, calls the interactor, then sends NextStep on success or
 * stores the exception text on failure.
 */
package ru.evtatia.sdk.auth.password.create.impl

import kotlin.reflect.KClass
import ru.evtatia.sdk.auth.api.AuthProcess
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.analytics.AnalyticsLogger
import ru.evtatia.sdk.auth.api.account.PasswordChangeRepository
import ru.evtatia.sdk.auth.api.enrollment.EnrollmentRepository
import ru.evtatia.sdk.auth.api.passwordRecovery.PasswordRecoveryRepository
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationV2Repository
import ru.evtatia.sdk.auth.api.serverTime.ServerTimeRepository
import ru.evtatia.sdk.auth.router.AuthRoute
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.evtatia.sdk.auth.password.create.presentation.PasswordCreateState
import ru.evtatia.sdk.auth.ui.compose.NextStep
import ru.evtatia.sdk.march.SelectAccountViewModel

/**
 * The reducer calls only this, and passes on whatever process it returns as NextStep.
 */
interface PasswordCreateInteractor {
    suspend fun setPassword(processType: ProcessType, processId: String, password: String): AuthProcess
}

/** Sets the password in the enrollment, registration, password change or recovery process. */
class PasswordCreateInteractorImpl(
    private val enrollmentRepository: EnrollmentRepository?,
    private val registrationV2Repository: RegistrationV2Repository?,
    private val passwordRecoveryRepository: PasswordRecoveryRepository,
    private val serverTimeRepository: ServerTimeRepository,
    private val passwordChangeRepository: PasswordChangeRepository? = null,
) : PasswordCreateInteractor {
    /** The account flow's form: the password change instead of enrollment and registration. */
    constructor(passwordChangeRepository: PasswordChangeRepository, passwordRecoveryRepository: PasswordRecoveryRepository, serverTimeRepository: ServerTimeRepository) :
        this(null, null, passwordRecoveryRepository, serverTimeRepository, passwordChangeRepository)

    /**
     * REGISTRATION, CHANGE_PASSWORD and PASSWORD_RECOVERY each have their own repository, and
     * every other type goes to enrollment. The repository for the chosen type must be non-null or
     * `!!` throws; with the secondary constructor only CHANGE_PASSWORD and PASSWORD_RECOVERY are
     * served.
     */
    override suspend fun setPassword(processType: ProcessType, processId: String, password: String): AuthProcess = when (processType) {
        ProcessType.REGISTRATION -> registrationV2Repository!!.createPassword(processId, password)
        ProcessType.CHANGE_PASSWORD -> passwordChangeRepository!!.setPassword(processId, password)
        ProcessType.PASSWORD_RECOVERY -> passwordRecoveryRepository.setPassword(processId, password)
        else -> enrollmentRepository!!.setPassword(processId, password)
    }
}

/** Logs the submit under the name of the flow's process mapper. */
class PasswordCreateAnalyticsMapper(private val logger: AnalyticsLogger, private val mapper: KClass<*>) {
    /**
     * A class with no simple name, such as an anonymous one, logs an empty flow value.
     */
    fun submitted() = logger.log("passwordCreate.submit", mapOf("flow" to mapper.simpleName.orEmpty()))
}

/** Actions of the password step. */
data class PasswordChanged(val text: String)
data class RepeatChanged(val text: String)
/**
 * The route carries the process type and id, so they come from navigation and are not kept in the
 * state.
 */
data class SubmitPassword(val route: AuthRoute.PasswordCreate)

/** Keeps both fields; a password that meets the rules and matches its repeat goes to the server. */
class PasswordCreateViewModelFactory(private val interactor: PasswordCreateInteractor, private val analyticsMapper: PasswordCreateAnalyticsMapper?) : ViewModelProvider.Factory {
    /**
     * modelClass is not checked: a SelectAccountViewModel is returned whatever class was asked
     * for, so the cast to T is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SelectAccountViewModel(PasswordCreateState()) { state, action ->
        state as PasswordCreateState
        // The reducer receives an untyped state; it holds only because the view model starts with
        // PasswordCreateState.
        when (action) {
            is PasswordChanged -> setState(state.copy(password = action.text, errorText = null))
            is RepeatChanged -> setState(state.copy(repeat = action.text, errorText = null))
            is SubmitPassword -> if (state.isValid) {
                // Logged only for valid submits and before the request, so failed requests are
                // counted too.
                analyticsMapper?.submitted()
                // isLoading stays true while the suspend call is pending.
                setState(state.copy(isLoading = true))
                try {
                    sendEffect(NextStep(interactor.setPassword(action.route.processType, action.route.processId, state.password)))
                    // This puts back the state from before loading. For example, with isLoading
                    // false before submit: it is true during the call and false again after it.
                    setState(state)
                } catch (e: Exception) {
                    // The copy is also made from the state before loading, so isLoading falls back
                    // as well; with no message, toString() is shown.
                    setState(state.copy(errorText = e.message ?: e.toString()))
                }
            }
        }
    } as T
}
