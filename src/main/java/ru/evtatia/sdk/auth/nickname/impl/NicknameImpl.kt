/*
 * Saves a nickname. The view model keeps the typed text and, on submit, sends it trimmed with the
 * user's token to the account server. It then emits NicknameChanged with the updated account, or
 * shows a TechnicalFailure.
 */
package ru.evtatia.sdk.auth.nickname.impl

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.api.analytics.AnalyticsLogger
import ru.evtatia.sdk.auth.api.di.AccountRepository
import ru.evtatia.sdk.auth.api.model.TechnicalFailure
import ru.evtatia.sdk.auth.ui.compose.InputChanged
import ru.evtatia.sdk.auth.ui.compose.StepState
import ru.evtatia.sdk.march.SelectAccountViewModel

/** Sets the account's nickname (its login) on the account server. */
class NicknameInteractor(private val accountRepository: AccountRepository) {
    suspend fun setNickname(accessToken: String, nickname: String): UserAccount = accountRepository.setNickname(accessToken, nickname)
}

class NicknameAnalyticsMapper(private val analyticsLogger: AnalyticsLogger) {
    fun submitted() = analyticsLogger.log("nickname.submit", emptyMap())
}

/** Action: save the typed nickname with the user's token. */
data class SubmitNickname(val accessToken: String)

/** Effect: the server saved the nickname; the updated account. */
data class NicknameChanged(val account: UserAccount)

class NicknameViewModelFactory(private val interactor: NicknameInteractor, private val analyticsMapper: NicknameAnalyticsMapper?) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SelectAccountViewModel(StepState()) { state, action ->
        state as StepState
        // Actions other than InputChanged and SubmitNickname fall through this `when` and are
        // ignored.
        when (action) {
            is InputChanged -> setState(state.copy(input = action.text, failure = null))
            is SubmitNickname -> {
                // Analytics are logged before the request, so failed attempts still count as
                // submits.
                analyticsMapper?.submitted()
                setState(state.copy(loading = true))
                try {
                    // Unlike the login step, there is no expiry check. The text is trimmed, so "
                    // ann " is saved as "ann".
                    sendEffect(NicknameChanged(interactor.setNickname(action.accessToken, state.input.trim())))
                    // Restores the pre-submit state, dropping the loading flag set above while
                    // keeping the input.
                    setState(state)
                } catch (e: Exception) {
                    // This also copies the pre-submit state, so the loading flag is dropped; the
                    // failure message may be null.
                    setState(state.copy(failure = TechnicalFailure(e.message)))
                }
            }
        }
    } as T
}
