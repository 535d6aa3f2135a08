/*
 * Handles the two choices offered when a social sign-in matches no account: starting a
 * registration or a login for the same process id. The interactor marks each choice in the
 * optional profiler and calls the matching repository, and login also sets forceLogin on the
 * shared result data. The factory's view model shows loading and turns the returned process into a
 * NextStep effect. If the call throws, it shows a technical failure built from the exception's
 * message instead.
 */
package ru.evtatia.sdk.auth.oauth.notFound.impl

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.api.AuthProcess
import ru.evtatia.sdk.auth.api.di.auth.Profiler
import ru.evtatia.sdk.auth.api.enrollment.EnrollmentRepository
import ru.evtatia.sdk.auth.api.login.LoginRepository
import ru.evtatia.sdk.auth.api.model.TechnicalFailure
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationV2Repository
import ru.evtatia.sdk.auth.api.serverTime.ServerTimeRepository
import ru.evtatia.sdk.auth.ui.compose.NextStep
import ru.evtatia.sdk.auth.ui.compose.StepState
import ru.evtatia.sdk.march.SelectAccountViewModel

/**
 * No account is linked to the social sign-in: the user either creates one (registration) or signs
 * in to an existing one, which the server then links.
 */
class OauthNotFoundInteractorImpl(
    private val enrollmentRepository: EnrollmentRepository,
    private val registrationV2Repository: RegistrationV2Repository,
    private val loginRepository: LoginRepository,
    private val serverTimeRepository: ServerTimeRepository,
    private val profiler: Profiler?,
    private val resultData: ResultData,
    private val process: String,
) {
    suspend fun register(processId: String): AuthProcess {
        profiler?.mark("oauthNotFound.register.$process")
        return registrationV2Repository.startRegistration(processId)
    }

    suspend fun login(processId: String): AuthProcess {
        profiler?.mark("oauthNotFound.login.$process")
        // Set before the call, so it stays true even if starting the login throws.
        resultData.forceLogin = true
        return loginRepository.startLogin(processId)
    }
}

/** Actions of the screen, for the social sign-in's process. */
data class RegisterClicked(val processId: String)
data class LoginClicked(val processId: String)

class OauthNotFoundViewModelFactory(private val interactor: OauthNotFoundInteractorImpl, private val processType: Config.ProcessType) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SelectAccountViewModel(StepState()) { _, action ->
        setState(StepState(loading = true))
        try {
            // Any action that is not RegisterClicked is cast to LoginClicked, so another action
            // type would throw inside the try and show as a technical failure. Loading is cleared
            // only after the effect has been sent.
            sendEffect(NextStep(if (action is RegisterClicked) interactor.register(action.processId) else interactor.login((action as LoginClicked).processId)))
            setState(StepState())
        } catch (e: Exception) {
            setState(StepState(failure = TechnicalFailure(e.message)))
        }
    } as T
}
