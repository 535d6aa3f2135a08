/*
 * Ends a successful sign-in. finish gets the access token, records in ResultData the social link
 * status and whether the account has an email, and then loads the account. The view model factory
 * runs finish on a Finish action and emits Finished, or sets a TechnicalFailure state on any
 * exception.
 */
package ru.evtatia.sdk.auth.finishing.success.impl

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.OauthResult
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.account.socialAccount.model.BindSocialAccountResult
import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.api.analytics.AnalyticsLogger
import ru.evtatia.sdk.auth.api.di.AccountRepository
import ru.evtatia.sdk.auth.api.enrollment.EnrollmentRepository
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcessSuccess
import ru.evtatia.sdk.auth.api.login.LoginRepository
import ru.evtatia.sdk.auth.api.model.TechnicalFailure
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationV2Repository
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.ui.compose.StepState
import ru.evtatia.sdk.march.SelectAccountViewModel

/**
 * Reads the signed-in account for the token the process ended with, and notes it for the result. A
 * process that ended waiting for its authorization (confirmed outside the flow) gets its token first.
 */
class AuthFinishingSuccessInteractorImpl(
    private val enrollmentRepository: EnrollmentRepository,
    private val loginRepository: LoginRepository,
    private val registrationRepository: RegistrationV2Repository,
    private val accountRepository: AccountRepository,
    private val config: Config,
    private val resultData: ResultData,
) {
    suspend fun finish(route: AuthRoute.AuthFinishingSuccess): Finished {
        // A non-empty route token is used as is. With an empty token and processType ENROLLMENT
        // the token is asked from the server; any other type with an empty token throws inside
        // authorize.
        val accessToken = route.accessToken.ifEmpty { authorize(route) }
        // This is set before the account is loaded, so it stays in ResultData even if the account
        // request fails. With no provider it is set to null.
        resultData.oauthLinkStatus = config.processType.provider?.let { linkStatus(route.bindSocialAccountResult) }
        // userHasEmail is true exactly when the loaded account's email is not null.
        val account = accountRepository.account(accessToken).also { resultData.userHasEmail = it.email != null }
        return Finished(accessToken, account)
    }

    private suspend fun authorize(route: AuthRoute.AuthFinishingSuccess): String {
        // Only ENROLLMENT asks the server. For any other type, process is null and the check below
        // throws IllegalStateException, which the view model turns into a failure state.
        val process = if (route.processType == ProcessType.ENROLLMENT) enrollmentRepository.acquireAuthorization(route.processId) else null
        return checkNotNull((process as? EnrollmentProcessSuccess)?.accessToken) { "the process ended without an access token" }
    }

    /** A social sign-in's account: linked before, linked in this flow, or left unlinked. */
    private fun linkStatus(bound: BindSocialAccountResult?) = when {
        // A missing bind result is read as already linked, and a result with bound false is read
        // as not linked.
        bound == null -> OauthResult.OauthLinkStatus.ALREADY_LINKED
        bound.bound -> OauthResult.OauthLinkStatus.LINKED
        else -> OauthResult.OauthLinkStatus.NOT_LINKED
    }
}

class AuthFinishingSuccessAnalytics(private val logger: AnalyticsLogger) {
    fun finished() = logger.log("authFinishing.success", emptyMap())
}

/** Action: finish the process the route ended. */
data class Finish(val route: AuthRoute.AuthFinishingSuccess)

/** Effect: the sign-in is done for this account. */
data class Finished(val accessToken: String, val account: UserAccount)

class AuthFinishingSuccessViewModelFactory(
    private val interactor: AuthFinishingSuccessInteractorImpl,
    private val analytics: AuthFinishingSuccessAnalytics?,
) : ViewModelProvider.Factory {
    /**
     * modelClass is not checked; the view model is cast to whatever T is asked for. Only Finish
     * actions are expected, and any other action fails the cast.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SelectAccountViewModel(StepState(loading = true)) { _, action ->
        action as Finish
        setState(StepState(loading = true))
        try {
            val finished = interactor.finish(action.route)
            // Analytics are logged only after finish succeeds, and before the effect is sent.
            analytics?.finished()
            sendEffect(finished)
        } catch (e: Exception) {
            // Any Exception, including the missing-token check, becomes a TechnicalFailure
            // carrying its message, which may be null.
            setState(StepState(failure = TechnicalFailure(e.message)))
        }
    } as T
}
