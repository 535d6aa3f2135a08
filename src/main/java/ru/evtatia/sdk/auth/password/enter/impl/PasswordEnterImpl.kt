/*
 * Checks the entered password and starts password recovery. The interactor checks expiry against
 * server time, sends the password to the email change, password change or login repository, and
 * starts recovery. The factory's reducer works as a small state machine: CheckExpiration becomes a
 * failure or a Submit, and Submit and StartRecovery each run a request. The reducer then calls
 * itself again with an outcome action and the state from before loading, and each outcome either
 * sends ShowNextStep or stores a failure with loading cleared.
 */
package ru.evtatia.sdk.auth.password.enter.impl

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.api.analytics.AnalyticsLogger
import ru.evtatia.sdk.auth.api.AuthProcess
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.account.EmailChangeRepository
import ru.evtatia.sdk.auth.api.account.PasswordChangeRepository
import ru.evtatia.sdk.auth.api.di.auth.Profiler
import ru.evtatia.sdk.auth.api.login.LoginRepository
import ru.evtatia.sdk.auth.api.login.model.LoginProcess
import ru.evtatia.sdk.auth.api.login.model.LoginProcessFailure
import ru.evtatia.sdk.auth.api.model.ErrorInvalidCredentials
import ru.evtatia.sdk.auth.api.model.FeatureFailure
import ru.evtatia.sdk.auth.api.model.TechnicalFailure
import ru.evtatia.sdk.auth.api.passwordRecovery.PasswordRecoveryRepository
import ru.evtatia.sdk.auth.api.passwordRecovery.model.PasswordRecoveryProcess
import ru.evtatia.sdk.auth.api.passwordRecovery.model.PasswordRecoveryProcessFailure
import ru.evtatia.sdk.auth.api.serverTime.ServerTimeRepository
import ru.evtatia.sdk.auth.password.enter.CheckExpiration
import ru.evtatia.sdk.auth.password.enter.EnterPasswordSuccess
import ru.evtatia.sdk.auth.password.enter.PasswordChanged
import ru.evtatia.sdk.auth.password.enter.PasswordEnterAction
import ru.evtatia.sdk.auth.password.enter.PasswordEnterAttemptsLeftFailure
import ru.evtatia.sdk.auth.password.enter.PasswordEnterFailure
import ru.evtatia.sdk.auth.password.enter.PasswordRecoveryFailure
import ru.evtatia.sdk.auth.password.enter.PasswordRecoverySuccess
import ru.evtatia.sdk.auth.password.enter.PasswordRecoveryTechnicalFailure
import ru.evtatia.sdk.auth.password.enter.ShowNextStep
import ru.evtatia.sdk.auth.password.enter.StartRecovery
import ru.evtatia.sdk.auth.password.enter.Submit
import ru.evtatia.sdk.auth.ui.compose.StepState
import ru.evtatia.sdk.march.SelectAccountViewModel

/** Checks the password in the login process; origin tells the server where the sign-in started. */
class PasswordEnterInteractorImpl(
    private val loginRepository: LoginRepository? = null,
    private val passwordRecoveryRepository: PasswordRecoveryRepository,
    private val serverTimeRepository: ServerTimeRepository,
    private val origin: String,
    private val profiler: Profiler?,
    private val emailChangeRepository: EmailChangeRepository? = null,
    private val passwordChangeRepository: PasswordChangeRepository? = null,
) {
    /**
     * Uses the server's clock, not the device's. isAfter is strict, so a password entered at
     * exactly expireAt still counts as in time.
     */
    suspend fun isExpired(expireAt: OffsetDateTime): Boolean = serverTimeRepository.now().isAfter(expireAt)

    /**
     * LOGIN is the default; any type other than CHANGE_EMAIL and CHANGE_PASSWORD goes to
     * loginRepository, which must then be non-null.
     */
    suspend fun enterPassword(processId: String, password: String, processType: ProcessType = ProcessType.LOGIN): AuthProcess {
        // Marked on every attempt, before the request, with the origin in the mark's name.
        profiler?.mark("PasswordEnter:$origin")
        return when (processType) {
            ProcessType.CHANGE_EMAIL -> emailChangeRepository!!.enterPassword(processId, password)
            ProcessType.CHANGE_PASSWORD -> passwordChangeRepository!!.enterPassword(processId, password)
            else -> loginRepository!!.enterPassword(processId, password)
        }
    }

    /**
     * Uses the id of the process the password was being entered for.
     */
    suspend fun startRecovery(processId: String): PasswordRecoveryProcess = passwordRecoveryRepository.startRecovery(processId)
}

class PasswordEnterAnalytics(private val logger: AnalyticsLogger) {
    /**
     * Logs with no parameters.
     */
    fun submitted() = logger.log("passwordEnter.submit", emptyMap())
}

class PasswordEnterViewModelFactory(private val interactor: PasswordEnterInteractorImpl, private val analyticsMapper: PasswordEnterAnalytics?) : ViewModelProvider.Factory {
    /**
     * modelClass is not checked, so the cast to T is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        SelectAccountViewModel(StepState()) { state, action -> reduce(state as StepState, action as PasswordEnterAction) } as T

    /** A wrong password stays on the screen with the attempts left; any other answer is the next step. */
    private suspend fun SelectAccountViewModel.reduce(state: StepState, action: PasswordEnterAction) {
        // Outcome actions are not sent by the screen; this reducer feeds them back to itself. They
        // always get the state captured before loading was set.
        when (action) {
            is PasswordChanged -> setState(state.copy(input = action.password, failure = null))
            is CheckExpiration -> if (interactor.isExpired(action.expireAt)) {
                // An expired process never reaches the server; it takes the same path as a thrown
                // exception, with "expired" as the text.
                reduce(state, PasswordEnterFailure(TechnicalFailure("expired")))
            } else {
                // When the process is still in time, the same password, type and id are handed on
                // unchanged.
                reduce(state, Submit(action.password, action.processType, action.processId))
            }
            is Submit -> {
                analyticsMapper?.submitted()
                // loading is set before the suspend call, and the outcome action later sets it
                // back.
                setState(state.copy(loading = true))
                val next = try {
                    val process = interactor.enterPassword(action.processId, action.password, action.processType)
                    // Only a LoginProcessFailure carries an error here; a process of any other
                    // type gives null.
                    val error = (process as? LoginProcessFailure)?.error
                    // Only ErrorInvalidCredentials stays on the screen. Any other returned
                    // process, including a failure that is not a LoginProcessFailure, becomes
                    // EnterPasswordSuccess and then ShowNextStep.
                    if (error is ErrorInvalidCredentials) PasswordEnterAttemptsLeftFailure(FeatureFailure(error)) else EnterPasswordSuccess(process)
                } catch (e: Exception) {
                    // e.message can be null, and is passed on as it is.
                    PasswordEnterFailure(TechnicalFailure(e.message))
                }
                // Because this state is from before loading, the success branch's setState(state)
                // also clears loading.
                reduce(state, next)
            }
            // A recovery the server refuses stays on this screen with its reason.
            is StartRecovery -> {
                setState(state.copy(loading = true))
                val next = try {
                    val process = interactor.startRecovery(action.processId)
                    // A refusal returned by the server is wrapped as FeatureFailure in
                    // PasswordRecoveryTechnicalFailure. A thrown exception, in the catch below,
                    // becomes PasswordRecoveryFailure with TechnicalFailure. Both stay on this
                    // screen.
                    if (process is PasswordRecoveryProcessFailure) PasswordRecoveryTechnicalFailure(FeatureFailure(process.error)) else PasswordRecoverySuccess(process)
                } catch (e: Exception) {
                    PasswordRecoveryFailure(TechnicalFailure(e.message))
                }
                reduce(state, next)
            }
            is EnterPasswordSuccess -> { setState(state); sendEffect(ShowNextStep(action.process)) }
            is PasswordRecoverySuccess -> { setState(state); sendEffect(ShowNextStep(action.process)) }
            is PasswordEnterFailure -> setState(state.copy(loading = false, failure = action.failure))
            is PasswordEnterAttemptsLeftFailure -> setState(state.copy(loading = false, failure = action.failure))
            is PasswordRecoveryFailure -> setState(state.copy(loading = false, failure = action.failure))
            is PasswordRecoveryTechnicalFailure -> setState(state.copy(loading = false, failure = action.failure))
        }
    }
}
