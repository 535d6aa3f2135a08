package ru.evtatia.sdk.auth.qrAuth.info.impl

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.evtatia.sdk.auth.api.model.Failure
import ru.evtatia.sdk.auth.api.model.FeatureFailure
import ru.evtatia.sdk.auth.api.model.TechnicalFailure
import ru.evtatia.sdk.auth.api.signIn.SignInRepository
import ru.evtatia.sdk.auth.ui.compose.StepState
import ru.evtatia.sdk.march.SelectAccountViewModel

/** Confirms the QR sign-in of a process; null once confirmed, else why not. */
class QrAuthInfoInteractorImpl(private val signInRepository: SignInRepository) {
    suspend fun confirm(processId: String): Failure? = signInRepository.confirmQrSignIn(processId)?.let { FeatureFailure(it) }
}

/** Actions: the user confirmed, or declined, the sign-in of the process. */
data class ConfirmQrAuth(val processId: String)
data object DeclineQrAuth

/** Effects: the sign-in was confirmed, or it ended with a failure (null: declined). */
data object QrAuthConfirmed
data class QrAuthFailed(val failure: Failure?)

class QrAuthInfoViewModelFactory(private val interactor: QrAuthInfoInteractorImpl) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SelectAccountViewModel(StepState()) { state, action ->
        when (action) {
            is ConfirmQrAuth -> {
                setState(StepState(loading = true))
                val failure = try { interactor.confirm(action.processId) } catch (e: Exception) { TechnicalFailure(e.message) }
                setState(StepState())
                sendEffect(if (failure == null) QrAuthConfirmed else QrAuthFailed(failure))
            }
            DeclineQrAuth -> sendEffect(QrAuthFailed(null))
        }
    } as T
}
