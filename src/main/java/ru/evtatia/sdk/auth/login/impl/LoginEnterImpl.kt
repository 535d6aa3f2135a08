/*
 * Submits the typed login. The view model checks expireAt against the server's clock, then sends
 * the trimmed input to the login process. It either emits the server's next step as a NextStep
 * effect or shows a TechnicalFailure.
 */
package ru.evtatia.sdk.auth.login.impl

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.evtatia.sdk.auth.api.analytics.AnalyticsLogger
import ru.evtatia.sdk.auth.api.login.LoginRepository
import ru.evtatia.sdk.auth.api.login.model.LoginProcess
import ru.evtatia.sdk.auth.api.model.TechnicalFailure
import ru.evtatia.sdk.auth.api.serverTime.ServerTimeRepository
import ru.evtatia.sdk.auth.ui.compose.InputChanged
import ru.evtatia.sdk.auth.ui.compose.NextStep
import ru.evtatia.sdk.auth.ui.compose.StepState
import ru.evtatia.sdk.march.SelectAccountViewModel
import org.threeten.bp.OffsetDateTime

/** Sends the login (phone, email or nickname) the user typed to the login process. */
class LoginEnterInteractor(private val loginRepository: LoginRepository, private val serverTimeRepository: ServerTimeRepository) {

    /**
     * The check is strictly after: a server time equal to expireAt is still valid, while one
     * second later is expired.
     */
    suspend fun isExpired(expireAt: OffsetDateTime): Boolean = serverTimeRepository.now().isAfter(expireAt)

    suspend fun enterIdentifier(processId: String, identifier: String): LoginProcess = loginRepository.enterIdentifier(processId, identifier)
}

class LoginEnterAnalytics(private val logger: AnalyticsLogger) {
    fun submitted() = logger.log("loginEnter.submit", emptyMap())
}

/** Action: submit the typed login in the given process, unless it has expired. */
data class SubmitLogin(val processId: String, val expireAt: OffsetDateTime)

class LoginEnterViewModelFactory(private val interactor: LoginEnterInteractor, private val analyticsMapper: LoginEnterAnalytics?) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SelectAccountViewModel(StepState()) { state, action ->
        state as StepState
        // This `when` has no else branch, so actions other than these two are ignored.
        when (action) {
            is InputChanged -> setState(state.copy(input = action.text, failure = null))
            is SubmitLogin -> {
                // Analytics are logged on every submit before the expiry check, so expired and
                // failed attempts are counted too.
                analyticsMapper?.submitted()
                // The later setState calls copy the state captured before this line, so they drop
                // this loading flag.
                setState(state.copy(loading = true))
                try {
                    if (interactor.isExpired(action.expireAt)) {
                        // An expired process is not contacted, and the failure message is the
                        // fixed text "expired".
                        setState(state.copy(failure = TechnicalFailure("expired")))
                    } else {
                        // Input is trimmed, so "  ann  " is sent as "ann".
                        sendEffect(NextStep(interactor.enterIdentifier(action.processId, state.input.trim())))
                        // Restores the state from before the submit, keeping the typed input.
                        setState(state)
                    }
                } catch (e: Exception) {
                    setState(state.copy(failure = TechnicalFailure(e.message)))
                }
            }
        }
    } as T
}
