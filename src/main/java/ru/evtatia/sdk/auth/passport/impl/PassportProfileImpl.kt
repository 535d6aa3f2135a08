/*
 * Gathers what the passport profile needs and drives it through a state-machine view model. The
 * repository reads the account with the configured access token, records whether it has an email
 * and adds the linked social accounts; its change and link calls pass straight to the matching
 * repositories. The factory's view model loads on creation and turns each user event into a state,
 * an effect for the screen's controller or a notification, reloading after any link or unlink
 * attempt. Load failures become an error state; failures starting a change or linking show a retry
 * dialog.
 */
package ru.evtatia.sdk.auth.passport.impl

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.api.AuthProcess
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.account.EmailChangeRepository
import ru.evtatia.sdk.auth.api.account.PasswordChangeRepository
import ru.evtatia.sdk.auth.api.account.PhoneChangeRepository
import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.api.account.socialAccount.SocialAccountRepositoryImpl
import ru.evtatia.sdk.auth.api.account.socialAccount.model.BindSocialAccountResult
import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthServiceProvider
import ru.evtatia.sdk.auth.api.analytics.AnalyticsLogger
import ru.evtatia.sdk.auth.api.di.AccountRepository
import ru.evtatia.sdk.auth.api.di.auth.Profiler
import ru.evtatia.sdk.auth.api.model.TechnicalFailure
import ru.evtatia.sdk.auth.api.serverTime.ServerTimeRepository
import ru.evtatia.sdk.auth.passport.*
import ru.evtatia.sdk.auth.utils.PlatformInfo
import ru.evtatia.sdk.march.SelectAccountViewModel

/** One row of the profile: its text, if set. */
data class ProfileItem(val title: String?)

/** What the passport profile shows: the account's login, email, phone and linked social accounts. */
data class UserProfile(val account: UserAccount, val email: ProfileItem, val phone: ProfileItem, val linked: Set<OauthServiceProvider>)

/**
 * The profile view model's operations; it treats any exception from them as a failure of that
 * step.
 */
interface PassportProfileRepository {
    suspend fun profile(): UserProfile
    suspend fun startEmailChange(accessToken: String): AuthProcess
    suspend fun startPhoneChange(accessToken: String): AuthProcess
    suspend fun startPasswordChange(accessToken: String): AuthProcess
    /**
     * The result's bound flag tells whether the server accepted the link; false is reported to the
     * screen as a refused link.
     */
    suspend fun bind(provider: OauthServiceProvider, code: String): BindSocialAccountResult
    suspend fun unbind(provider: OauthServiceProvider)
}

/** The profile from the account server and its social links; the changes start on the account server. */
class PassportProfileRepositoryImpl(
    private val accountRepository: AccountRepository,
    private val emailChangeRepository: EmailChangeRepository,
    private val phoneChangeRepository: PhoneChangeRepository,
    private val passwordChangeRepository: PasswordChangeRepository,
    private val socialAccountRepository: SocialAccountRepositoryImpl,
    private val serverTimeRepository: ServerTimeRepository,
    private val config: Config,
    private val profiler: Profiler?,
    private val clientAppParams: String,
    private val platformInfo: PlatformInfo,
    private val resultData: ResultData,
) : PassportProfileRepository {
    override suspend fun profile(): UserProfile {
        profiler?.mark("PassportProfile:${platformInfo.name}:$clientAppParams")
        val account = accountRepository.account(config.accessToken)
        // Written before the social accounts are fetched, so the flag is updated even if that
        // later call throws; the analytics event and the email sheet both read it.
        resultData.userHasEmail = account.email != null
        return UserProfile(account, ProfileItem(account.email), ProfileItem(account.phone), socialAccountRepository.linkedAccounts())
    }
    override suspend fun startEmailChange(accessToken: String) = emailChangeRepository.startEmailChange(accessToken)
    override suspend fun startPhoneChange(accessToken: String) = phoneChangeRepository.startPhoneChange(accessToken)
    override suspend fun startPasswordChange(accessToken: String) = passwordChangeRepository.startPasswordChange(accessToken)
    override suspend fun bind(provider: OauthServiceProvider, code: String) = socialAccountRepository.bind(provider, code)
    override suspend fun unbind(provider: OauthServiceProvider) { socialAccountRepository.unbind(provider) }
}

class PassportProfileAnalytics(private val logger: AnalyticsLogger, private val resultData: ResultData) {
    /**
     * Logs the flag as "true" or "false"; the view model calls this after load, so it reflects
     * that load whenever the account was read.
     */
    fun shown() = logger.log("passportProfile.show", mapOf("hasEmail" to resultData.userHasEmail.toString()))
}

/** Effects of the passport profile for its controller. */
sealed interface PassportProfileEffect
data class ShowProcess(val process: AuthProcess) : PassportProfileEffect
data class ShowActions(val login: String) : PassportProfileEffect
data object ShowSupport : PassportProfileEffect
data object ShowHelp : PassportProfileEffect
data object ShowCancelDialog : PassportProfileEffect
data object ShowRetryDialog : PassportProfileEffect
data object ShowDismissDialog : PassportProfileEffect
data class ShowSocialBindDialog(val provider: OauthServiceProvider) : PassportProfileEffect
data class ShowSocialUnbindDialog(val provider: OauthServiceProvider) : PassportProfileEffect
data object CloseProfile : PassportProfileEffect
data object OpenVkId : PassportProfileEffect
data class OpenSocialSignIn(val provider: OauthServiceProvider) : PassportProfileEffect

/** Notifications of the passport profile: a server message, the change that brought the user back, or a link the server refused. */
data class ProfileMessage(val text: String?, val processType: ProcessType?, val refusedLink: OauthServiceProvider? = null)

/**
 * Private to this file, so only the factory's accept right after creation sends it: the route's
 * result is announced and the first load runs once per view model.
 */
private data object LoadProfile

/**
 * Loads the profile on creation; a change the route reports (its process type or message) marks the
 * account updated and is announced. Each change starts on the server, whose answer is the next screen.
 */
class PassportProfileViewModelFactory(
    private val resultData: ResultData,
    private val repository: PassportProfileRepository,
    private val analytics: PassportProfileAnalytics?,
    private val account: UserAccount?,
    private val successMessage: String?,
    private val processType: ProcessType?,
) : ViewModelProvider.Factory {
    /**
     * Unchecked: whatever class is asked for, this returns a SelectAccountViewModel that starts in
     * ProfileInitialState and has already accepted LoadProfile.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SelectAccountViewModel(ProfileInitialState) { state, action ->
        suspend fun load() {
            // Loading is shown first so a stale profile or error is replaced while the request
            // runs; any exception becomes an error state carrying its message.
            setState(ProfileLoadingState)
            setState(try { ProfileLoadedState(repository.profile()) } catch (e: Exception) { ProfileErrorState(TechnicalFailure(e.message)) })
        }
        // Starts a change: its process becomes ShowProcess for navigation, and any exception shows
        // the retry dialog instead.
        suspend fun start(process: suspend () -> AuthProcess) =
            try { sendEffect(ShowProcess(process())) } catch (e: Exception) { sendEffect(ShowRetryDialog) }
        suspend fun link(provider: OauthServiceProvider, code: String) {
            // A refused link is a notification with only the provider set, which the screen turns
            // into a refusal notice; an exception shows the retry dialog. The reload runs either
            // way, so the linked set follows the server.
            try { if (!repository.bind(provider, code).bound) sendNotification(ProfileMessage(null, null, provider)) } catch (e: Exception) { sendEffect(ShowRetryDialog) }
            load()
        }
        when (action) {
            LoadProfile -> {
                // A process type or success message in the route means the user returned from a
                // change. The updated flag turns true only when a route account was given, and the
                // OR keeps an earlier true.
                if (processType != null || successMessage != null) {
                    resultData.userAccountWasUpdated = resultData.userAccountWasUpdated || account != null
                    sendNotification(ProfileMessage(successMessage, processType))
                }
                load()
                analytics?.shown()
            }
            // Retry reloads without announcing the route's message or logging analytics again.
            RetryClicked -> load()
            is EmailAccessTokenRequested -> start { repository.startEmailChange(action.accessToken) }
            is AccessTokenRequested -> start { repository.startPhoneChange(action.accessToken) }
            is PasswordChangeRequested -> start { repository.startPasswordChange(action.accessToken) }
            // Ignored unless the profile is loaded, since the actions sheet needs the login;
            // during loading or after an error nothing happens.
            AuxClicked -> (state as? ProfileLoadedState)?.let { sendEffect(ShowActions(it.profile.account.login)) }
            SupportClicked -> sendEffect(ShowSupport)
            HelpClicked -> sendEffect(ShowHelp)
            SignOutClicked -> sendEffect(ShowCancelDialog)
            // Back from an error asks before leaving; from any other state it closes at once.
            BackPressed -> sendEffect(if (state is ProfileErrorState) ShowDismissDialog else CloseProfile)
            CancelClicked, DismissClicked -> sendEffect(CloseProfile)
            is SocialLinkRequested -> sendEffect(ShowSocialBindDialog(action.provider))
            is SocialUnlinkRequested -> sendEffect(ShowSocialUnbindDialog(action.provider))
            // Each provider is linked through its own sign-in: VK ID answers with VkIdResult, the others with SocialSignedIn.
            is SocialAccountSelected -> sendEffect(if (action.provider == OauthServiceProvider.VK) OpenVkId else OpenSocialSignIn(action.provider))
            is SocialUnbindRequested -> { try { repository.unbind(action.provider) } catch (e: Exception) { sendEffect(ShowRetryDialog) }; load() }
            is VkIdResult -> if (action.silentToken != null) link(OauthServiceProvider.VK, action.silentToken)
            is SocialSignedIn -> link(action.provider, action.code)
            else -> setState(state)
        }
    }.also { it.accept(LoadProfile) } as T
}
