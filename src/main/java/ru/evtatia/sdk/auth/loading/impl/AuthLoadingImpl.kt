package ru.evtatia.sdk.auth.loading.impl

import android.content.Context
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
 * Starts the server process the config asks for: registration when forced, the social sign-in with
 * its provider's code, enrollment for email, else login.
 */
class AuthLoadingInteractorImpl(
    private val enrollmentRepository: EnrollmentRepository,
    private val registrationV2Repository: RegistrationV2Repository,
    private val loginRepository: LoginRepository,
    private val serverTimeRepository: ServerTimeRepository,
    private val profiler: Profiler?,
    private val config: Config,
    private val context: Context,
    private val resultData: ResultData,
) {
    suspend fun start(isForcedRegistration: Boolean, oauthCode: String?): AuthProcess {
        profiler?.mark("AuthLoading")
        val provider = config.processType.provider
        return when {
            isForcedRegistration -> registrationV2Repository.startRegistration()
            provider != null -> loginRepository.startOauthLogin(provider, requireNotNull(oauthCode) { "no code from $provider" })
            config.processType == Config.ProcessType.EMAIL -> enrollmentRepository.startEnrollment()
            else -> loginRepository.startLogin()
        }
    }
}

/** The loading view model: on start it asks for the first step, and shows a failure to retry. */
class AuthLoadingViewModelFactory(private val interactor: AuthLoadingInteractorImpl, private val config: Config) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SelectAccountViewModel(StepState(loading = true)) { _, action ->
        action as Start
        setState(StepState(loading = true))
        try {
            val process = interactor.start(action.isForcedRegistration, action.oauthCode)
            sendEffect(NextStep(process))
        } catch (e: Exception) {
            setState(StepState(failure = TechnicalFailure(e.message)))
        }
    } as T
}

/** Action: ask the server for the flow's first step (with the social provider's code, for a social sign-in). */
data class Start(val isForcedRegistration: Boolean, val oauthCode: String? = null)
