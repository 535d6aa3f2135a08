/*
 * Sends the user's account choice to the process and moves on. A ChooseAccount action is logged,
 * puts the step into loading and goes to the interactor. The interactor picks the repository by
 * process type. The AuthProcess it returns is sent as a NextStep effect and the state returns to
 * idle. Any exception from the call becomes a TechnicalFailure state instead.
 */
package ru.evtatia.sdk.auth.select.impl

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.evtatia.sdk.auth.api.AuthProcess
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.analytics.AnalyticsLogger
import ru.evtatia.sdk.auth.api.enrollment.EnrollmentRepository
import ru.evtatia.sdk.auth.api.login.LoginRepository
import ru.evtatia.sdk.auth.api.model.TechnicalFailure
import ru.evtatia.sdk.auth.api.passwordRecovery.PasswordRecoveryRepository
import ru.evtatia.sdk.auth.api.serverTime.ServerTimeRepository
import ru.evtatia.sdk.auth.ui.compose.NextStep
import ru.evtatia.sdk.auth.ui.compose.StepState
import ru.evtatia.sdk.march.SelectAccountViewModel

/** Tells the process which of the offered accounts the user chose (null: none, a new one). */
class SelectAccountInteractorImpl(
    private val enrollmentRepository: EnrollmentRepository,
    private val loginRepository: LoginRepository,
    private val passwordRecoveryRepository: PasswordRecoveryRepository,
    private val serverTimeRepository: ServerTimeRepository,
) {
    /**
     * Login and password recovery need a chosen account. Every other process type goes to
     * enrollment, which also accepts null for a new account.
     */
    suspend fun choose(processType: ProcessType, processId: String, uid: String?): AuthProcess = when (processType) {
        // A null uid throws IllegalArgumentException with this message. The view model catches it
        // and shows it as a TechnicalFailure.
        ProcessType.LOGIN -> loginRepository.selectAccount(processId, requireNotNull(uid) { "login needs an account" })
        ProcessType.PASSWORD_RECOVERY -> passwordRecoveryRepository.selectAccount(processId, requireNotNull(uid) { "recovery needs an account" })
        else -> enrollmentRepository.chooseAccount(processId, uid)
    }
}

class SelectAccountAnalytics(private val logger: AnalyticsLogger) {
    /**
     * A null uid logs {"new": "true"}; a chosen account logs {"new": "false"}.
     */
    fun chosen(isNew: Boolean) = logger.log("selectAccount.choose", mapOf("new" to isNew.toString()))
}

/** Action: the user chose an account of the process, or none (uid null). */
data class ChooseAccount(val processType: ProcessType, val processId: String, val uid: String?)

/**
 * With null analytics, choices are not logged.
 */
class SelectAccountViewModelFactory(private val interactor: SelectAccountInteractorImpl, private val analytics: SelectAccountAnalytics?) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SelectAccountViewModel(StepState()) { state, action ->
        action as ChooseAccount
        // Logged before the request, so failed choices are logged too.
        analytics?.chosen(action.uid == null)
        setState(StepState(loading = true))
        try {
            // The effect is sent while the state is still loading; the idle state follows.
            sendEffect(NextStep(interactor.choose(action.processType, action.processId, action.uid)))
            // Reached only when the choice went through.
            setState(StepState())
        } catch (e: Exception) {
            // The loading state is replaced by the failure. The message is the exception's and may
            // be null.
            setState(StepState(failure = TechnicalFailure(e.message)))
        }
    } as T
}
