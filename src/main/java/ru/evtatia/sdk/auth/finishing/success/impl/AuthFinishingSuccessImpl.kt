package ru.evtatia.sdk.auth.finishing.success.impl

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.api.analytics.AnalyticsLogger
import ru.evtatia.sdk.auth.api.di.AccountRepository
import ru.evtatia.sdk.auth.api.enrollment.EnrollmentRepository
import ru.evtatia.sdk.auth.api.login.LoginRepository
import ru.evtatia.sdk.auth.api.model.TechnicalFailure
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationV2Repository
import ru.evtatia.sdk.auth.ui.compose.StepState
import ru.evtatia.sdk.march.SelectAccountViewModel

/** Reads the signed-in account for the token the process ended with, and notes it for the result. */
class AuthFinishingSuccessInteractorImpl(
    private val enrollmentRepository: EnrollmentRepository,
    private val loginRepository: LoginRepository,
    private val registrationRepository: RegistrationV2Repository,
    private val accountRepository: AccountRepository,
    private val config: Config,
    private val resultData: ResultData,
) {
    suspend fun finish(accessToken: String): UserAccount {
        check(accessToken.isNotEmpty()) { "the process ended without an access token" }
        return accountRepository.account(accessToken).also { resultData.userHasEmail = it.email != null }
    }
}

class AuthFinishingSuccessAnalytics(private val logger: AnalyticsLogger) {
    fun finished() = logger.log("authFinishing.success", emptyMap())
}

/** Action: finish with the token the process ended with. */
data class Finish(val accessToken: String)

/** Effect: the sign-in is done for this account. */
data class Finished(val accessToken: String, val account: UserAccount)

class AuthFinishingSuccessViewModelFactory(
    private val interactor: AuthFinishingSuccessInteractorImpl,
    private val analytics: AuthFinishingSuccessAnalytics?,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SelectAccountViewModel(StepState(loading = true)) { _, action ->
        action as Finish
        setState(StepState(loading = true))
        try {
            val account = interactor.finish(action.accessToken)
            analytics?.finished()
            sendEffect(Finished(action.accessToken, account))
        } catch (e: Exception) {
            setState(StepState(failure = TechnicalFailure(e.message)))
        }
    } as T
}
