package com.vk.auth.main

import com.vk.auth.credentials.CredentialsManager

import android.content.Context
import com.vk.api.sdk.VK
import com.vk.api.sdk.VKApiConfig
import com.vk.api.sdk.auth.VKAccessToken
import com.vk.auth.DefaultAuthActivity
import com.vk.auth.internal.AuthLibBridge
import com.vk.auth.internal.VkConnectCommonConfig
import com.vk.auth.validation.SitePhoneValidationRouter
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.core.SuperappApiCore
import com.vk.superapp.bridges.LogoutReason
import com.vk.superapp.core.utils.VKCLogger
import com.vk.toggle.anonymous.SakFeatures

/**
 * The sign-in library's entry: SuperappKit calls [init] with the client's config.
 */
object VkClientAuthLib {
    private lateinit var config: VkClientAuthLibConfig

    val profileStorage = ProfileStorage()

    /**
     * The exchange tokens of the users signed in on this device, by user; none unless the client gives them.
     */
    var exchangeTokenSettings: (UserId) -> String? = { null }

    /** The device's saved-credentials service; none unless the client gives one before [init]. */
    var credentialsManagerProvider: (() -> CredentialsManager?)? = null

    val appContext: Context
        get() = config.context

    val legalInfo: VkClientLegalInfo
        get() = config.legalInfo

    val authModel: AuthModel
        get() = config.authModel

    val silentAuthInfoProvider: com.vk.silentauth.client.SilentAuthInfoProvider
        get() = config.silentAuthInfoProvider

    val silentTokenExchanger: SilentTokenExchanger
        get() = config.silentTokenExchanger

    val authRouter: AuthRouter
        get() = config.authRouter

    val authUiManager: AuthUiManager
        get() = config.authUiManager

    val authConfig: AuthConfig
        get() = AuthConfig(AuthStorage(config.context), config.oauthConfig.oauthServices.toList())

    /** What the sign-in screens learned so far, handed from one screen to the next. */
    val signUpDataHolder = SignUpDataHolder()

    val signUpStrategy: SignUpStrategy
        get() = SignUpStrategy(config.authRouter)

    fun init(config: VkClientAuthLibConfig) {
        this.config = config
        AuthLibBridge.init(
            VkConnectCommonConfig(
                context = config.context,
                authActivityClass = DefaultAuthActivity::class.java,
                authModel = config.authModel,
                screenTitleProvider = config.authUiManager.screenTitleProvider,
                storage = AuthStorage(config.context),
                phoneValidationFactory = { SitePhoneValidationRouter(it) },
                // A chosen service is the client's to start: its listeners hear of it.
                oAuthServiceLauncher = { service, _, _ -> AuthLib.notifyCallbacks { it.onExternalServiceAuth(service) } },
                isSilentAuthEnabled = config.isSilentAuthEnabled,
                credentialsManagerProvider = credentialsManagerProvider,
                isLoggingEnabled = true,
                authUserSource = config.silentAuthProvider,
                libverifyController = config.libverifyProvider // The libverify service that the client set
            )
        )
        // The mail pages may change the e-mail ads acceptance (changeEmailAdsAcceptance).
        com.vk.auth.utils.VkMailUtils.exposeAdsAcceptanceBridge()
    }

    fun isInitialized(): Boolean = ::config.isInitialized

    /**
     * Signs the user out: the server ends the session, the stored sessions and accounts are removed,
     * and the listeners hear onLogout.
     */
    fun logout() {
        val model = config.authModel
        val endSession = model.logoutSuperapp()
        VK.u()
        SuperappApiCore.apiManager.setCredentials(emptyList())
        endSession.subscribe({ }, { VKCLogger.errorWithMessage("Failed to end the session on the server", it) })
        model.accountManager.getAccounts().forEach { model.accountManager.removeAccount(it) }
        AuthLib.notifyCallbacks { it.onLogout(LogoutReason.DROP_ACCOUNT_TAP) }
    }

    fun addCallback(callback: AuthCallback) = AuthLib.addListener(callback)

    fun removeCallback(callback: AuthCallback) = AuthLib.removeListener(callback)

    /** The signed-in user's access token (the main credentials), null when nobody is signed in. */
    fun r(): VKAccessToken? =
        VK.credentials().firstOrNull()?.let { VKAccessToken(it.userId, it.accessToken, it.secret, it.expiresInSec, it.createdMs) }

    /**
     * The API config that a new client config starts from, before its app id, secret and device id are set.
     */
    fun getDefaultApiConfig(context: Context): VKApiConfig = VKApiConfig(context.applicationContext)

    /**
     * Whether the accounts are kept in the system account manager.
     */
    fun isFeatureEnabled(): Boolean = SakFeatures.Type.FEATURE_VKC_ACCOUNT_MANAGER.isEnabled()

    /**
     * Tells the listeners that the device's accounts were replaced after a sign-in.
     */
    fun onAccountsRemoved(context: Context) {
        AuthLib.notifyCallbacks { it.onAccountsRemoved() }
    }

    class AuthConfig(val storage: AuthStorage, val oAuthServices: List<com.vk.auth.oauth.VkOAuthService> = emptyList()) {
        // The phone screen's countries, the shortest number it takes, and the legal links by country
        fun countries(): io.reactivex.rxjava3.core.Observable<List<com.vk.auth.enterphone.choosecountry.Country>> =
            io.reactivex.rxjava3.core.Observable.fromCallable { com.vk.auth.countries.CountriesHelper.getCountries(appContext) }

        /** The country of the device's locale. */
        fun defaultCountry(): com.vk.auth.enterphone.choosecountry.Country =
            com.vk.auth.countries.CountriesHelper.let { it.getDefaultCountry(appContext, it.getCountries(appContext)) }

        fun phoneLength(): Int = MIN_PHONE_LENGTH

        fun validationConfig(): ValidationConfig = ValidationConfig(false)

        fun termsUrl(isoCode: String): String = authModel.getUserAgreementLink(isoCode)

        fun privacyUrl(isoCode: String): String = authModel.getPrivacyPolicyLink(isoCode)

        /** Whether a phone's code request may go through the SMS check library. */
        class ValidationConfig(private val isSmsValidation: Boolean) {
            fun isSmsValidation(): Boolean = isSmsValidation
        }

        private companion object {
            const val MIN_PHONE_LENGTH = 7
        }
    }

    // The external VK sign-in
    val externalServiceAuthMethod: com.vk.auth.external.VkExternalServiceAuthMethod
        get() = config.externalAuthMethod

    /** The silent-auth client over the provider apps that the external method allows (none for NONE). */
    val silentAuthSettings: SilentAuthSettings
        get() = SilentAuthSettings(com.vk.silentauth.client.SilentAuthClient(com.vk.silentauth.client.SilentAuthClient.Config(appContext,
            if (externalServiceAuthMethod == com.vk.auth.external.VkExternalServiceAuthMethod.NONE) emptyMap()
            else com.vk.auth.external.ExternalAuthProvider(appContext))))

    class SilentAuthSettings(val silentAuthClient: com.vk.silentauth.client.SilentAuthClient)

    /** Starts the sign-in through [service] in the config's OAuth activity, which gets the service's answer. */
    fun startOAuth(service: com.vk.auth.oauth.VkOAuthService, args: android.os.Bundle?) {
        appContext.startActivity(android.content.Intent(appContext, config.oauthConfig.redirectActivity)
            .putExtra(com.vk.auth.oauth.OAuthHostActivity.EXTRA_SERVICE, service.name)
            .putExtra(com.vk.auth.oauth.OAuthHostActivity.EXTRA_ARGS, args)
            .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    // The listeners of the ask-password screen, and the signed-in user's account that it shows
    fun notifyCallbacks(action: (AuthCallback) -> Unit) = AuthLib.notifyCallbacks(action)

    fun addListener(listener: AuthCallback) = AuthLib.addListener(listener)

    fun removeListener(listener: AuthCallback) = AuthLib.removeListener(listener)

    /** The signed-in user's name, phone and photo as the device keeps them, null when nobody is signed in. */
    fun getAccountInfo(): AccountInfo? = profileStorage.profile?.let { AccountInfo("${it.firstName} ${it.lastName}".trim(), it.phone, it.photo) }

    class AccountInfo(val fullName: String?, val phone: String?, val avatar: String?)
}
