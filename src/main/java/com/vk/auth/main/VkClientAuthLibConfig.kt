/*
 * Collects the client auth library's settings through a builder and turns them into one immutable
 * config object. Callers set values on Builder and then call build(). build() initializes the
 * device id provider and derives the final API config. It then fills in defaults for the router,
 * the libverify controller, the data screens and the silent auth provider. It fails with
 * IllegalStateException when the auth model data, the UI manager, the legal info links or a
 * required token exchanger are missing. The resulting config exposes most settings as public vals,
 * and its private flags through the is-prefixed getters.
 */
package com.vk.auth.main

import android.content.Context
import com.vk.api.sdk.VKApiConfig
import com.vk.auth.api.AuthApiConfig
import com.vk.auth.api.xowner.XOwnerConfig
import com.vk.auth.external.ExternalAuthProvider
import com.vk.auth.external.VkExternalServiceAuthMethod
import com.vk.auth.internal.WebSilentTokenExchanger
import com.vk.auth.oauth.OAuthConfig
import com.vk.auth.oauth.VkOAuthService
import com.vk.auth.verification.libverify.LibverifyControllerProviderImpl
import com.vk.core.util.DeviceIdProvider
import com.vk.oauth.ok.OkAuthConfig
import com.vk.silentauth.client.ConfigurableSilentAuthInfoProvider
import com.vk.silentauth.client.SilentAuthClient
import com.vk.silentauth.client.SilentAuthInfoProvider
import com.vk.silentauth.client.SilentAuthInfoProviderImpl
import com.vk.silentauth.client.VkOneTimeCacheSilentAuthInfoProvider
import com.vk.superapp.core.SuperappConfig
import com.vk.superapp.core.utils.VkBaseExecutorProvider
import com.vk.toggle.anonymous.SakFeatures
import io.reactivex.rxjava3.functions.Consumer

/**
 * Immutable result of Builder.build(). The constructor is private, so the builder is the only way
 * to create one, and every flag is fixed at build time.
 */
class VkClientAuthLibConfig private constructor(
    val context: Context,
    val authModel: VkClientAuthModel,
    val authUiManager: AuthUiManager,
    val apiConfig: VKApiConfig,
    val errorHandler: Consumer<Throwable>?,
    val authRouter: AuthRouter,
    val silentAuthProvider: AuthUserSource?,
    val libverifyProvider: LibverifyController?,
    val clientId: String?,
    val legalInfo: VkClientLegalInfo,
    val silentAuthInfoProvider: SilentAuthInfoProvider,
    val dataScreens: List<SignUpRouter.DataScreen>,
    val oauthConfig: OAuthConfig,
    private val silentAuthEnabled: Boolean,
    val externalAuthMethod: VkExternalServiceAuthMethod,
    private val ssoEnabled: Boolean,
    customHandler: CustomHandler?,
    val silentTokenExchanger: SilentTokenExchanger,
    val okAuthConfig: OkAuthConfig?,
    private val oneTapEnabled: Boolean,
    private val webAuthEnabled: Boolean,
    private val keepAliveEnabled: Boolean,
    private val phoneSelectorConfig: PhoneSelectorConfig,
    private val legalInfoCopied: Boolean,
    val authConfigData: AppStrings,
    private val anonymousLogin: Boolean,
    private val loginRequired: Boolean,
    private val parsedAppId: Int
) {

    /**
     * Accumulates settings, and each setter returns the same builder for chaining. Fields left
     * null are either filled with defaults in build() or make build() throw.
     */
    class Builder(context: Context) {

        /**
         * Keeps the application context instead of the passed one, so the long-lived config does
         * not hold a reference to an Activity.
         */
        private val context = context.applicationContext

        private var authModel: VkClientAuthModel? = null
        private var authModelData: AuthModelData? = null

        private var authUiManager: AuthUiManager? = null

        private var apiConfig: VKApiConfig? = null
        /**
         * When true and an apiConfig was set, build() reuses that config and only passes the
         * parsed app id to it. It then skips the device id, the client id and the AuthApiConfig
         * setup.
         */
        private var useExistingApiConfig: Boolean = false

        private var errorHandler: Consumer<Throwable>? = null
        private var authRouter: AuthRouter? = null
        private var silentAuthProvider: AuthUserSource? = null
        private var libverifyProvider: LibverifyController? = null
        private var clientId: String? = null
        private var serviceToken: String? = null
        private var legalInfo: VkClientLegalInfo? = null

        private var silentAuthInfoProvider: ConfigurableSilentAuthInfoProvider? = null
        private var dataScreens: List<SignUpRouter.DataScreen>? = null
        /**
         * Defaults to a single FAKE_VK service and is passed unchanged into OAuthConfig.
         */
        private var oauthServices: Collection<VkOAuthService> = listOf(VkOAuthService.FAKE_VK)
        private var useSilentAuthFlow = false
        private var externalAuthMethod: VkExternalServiceAuthMethod = VkExternalServiceAuthMethod.NONE
        private var oauthEnabled: Boolean = false
        private var silentTokenExchanger: SilentTokenExchanger? = null
        private var okAuthConfig: OkAuthConfig? = null
        private var phoneSelectorEnabled: Boolean = true
        private var web: Boolean = false
        private var keepAlive: Boolean = true
        private var isLegalInfoCopied: Boolean = false
        private var useAnonymousLogin: Boolean = true
        private var phoneSelectorConfig: PhoneSelectorConfig = PhoneSelectorConfig.default()
        private var xOwnerConfig = XOwnerConfig.default()
        private var authConfigData = AppStrings.default()
        private var executorProvider: SuperappConfig.ExecutorProvider = VkBaseExecutorProvider()
        /**
         * Takes effect only together with externalAuthMethod WEB. In that case build() uses
         * WebSilentTokenExchanger instead of silentTokenExchanger.
         */
        private var useWebSilentExchange = false
        private var useTestDomain: Boolean = false

        /**
         * Must be set through setAppInfo before build(). Reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var appInfo: SuperappConfig.AppInfo

        /**
         * Stores the argument directly in useExistingApiConfig, so passing true turns on reuse of
         * the config given to setApiConfig.
         */
        fun setApiConfigReuse(disable: Boolean): Builder {
            useExistingApiConfig = disable
            return this
        }

        fun setApiConfig(apiConfig: VKApiConfig): Builder {
            this.apiConfig = apiConfig
            return this
        }

        fun setAppInfo(version: SuperappConfig.AppInfo): Builder {
            appInfo = version
            return this
        }

        fun setAuthModelData(authModelData: AuthModelData): Builder {
            this.authModelData = authModelData
            return this
        }

        /**
         * Wraps the title provider and the phone selector flag into a new AuthUiManager. This flag
         * is separate from the builder's phoneSelectorEnabled field.
         */
        fun setAuthUiManager(clientUiInfo: ScreenTitleProvider, enablePhoneSelector: Boolean): Builder {
            this.authUiManager = AuthUiManager(clientUiInfo, enablePhoneSelector)
            return this
        }

        /**
         * Sets the provider of the executor passed to the auth API config.
         */
        fun setExecutorProvider(executorProvider: SuperappConfig.ExecutorProvider): Builder {
            this.executorProvider = executorProvider
            return this
        }

        fun setExternalAuthMethod(method: VkExternalServiceAuthMethod): Builder {
            externalAuthMethod = method
            return this
        }

        /**
         * serviceSupport may be null, while the other two links are required.
         */
        fun setLegalInfoLinks(serviceUserAgreement: String, servicePrivacyPolicy: String, serviceSupport: String?): Builder {
            this.legalInfo = VkClientLegalInfo(serviceUserAgreement, servicePrivacyPolicy, serviceSupport)
            return this
        }

        fun setSilentTokenExchanger(silentTokenExchanger: SilentTokenExchanger): Builder {
            this.silentTokenExchanger = silentTokenExchanger
            return this
        }

        // The client's accounts on the device, offered on the "continue as" screen.
        fun setSilentAuthProvider(silentAuthProvider: AuthUserSource): Builder {
            this.silentAuthProvider = silentAuthProvider
            return this
        }

        /**
         * Order matters here. The device id provider is initialized before the id is read, and the
         * final API config is built before the silent auth provider, which reads a value from it.
         */
        fun build(): VkClientAuthLibConfig {
            DeviceIdProvider.initialize(DeviceIdCallback(context))
            val deviceId = DeviceIdProvider.getDeviceId(context)
            var oauthLocale = apiConfig?.o()?.value
            val vkAccessTokenLifetime = apiConfig?.q()?.value
            val parsedAppId = appInfo.appId.toInt()
            // A value equal to the generated device id is replaced by the second one
            if (oauthLocale == deviceId) {
                oauthLocale = vkAccessTokenLifetime
            }

            // An explicitly set authModel wins. Otherwise one is created from authModelData, and
            // if neither is set, error() throws IllegalStateException.
            val finalAuthModel = authModel ?: authModelData?.let { VkClientAuthModel(context, it) }
                ?: error("AuthModel wasn't set. Call setAuthModel or setAuthModelData")
            // With reuse, the given config keeps its settings and only receives parsedAppId.
            // Otherwise the given config is used, or the library default when none was set. That
            // config then receives the auth model's client id, the device id, a new AuthApiConfig
            // and oauthLocale. For the default config, the lambda returns serviceToken, or
            // VKApiConfig.E.a() when serviceToken is null.
            val finalApiConfig = if (useExistingApiConfig && apiConfig != null) {
                apiConfig!!.a()
                    .c(parsedAppId)
                    .a()
            } else {
                (apiConfig
                    ?.a()
                    ?: VkClientAuthLib.getDefaultApiConfig(context).a()
                        .b { serviceToken ?: VKApiConfig.E.a() })
                    .d(finalAuthModel.clientId)
                    .e(deviceId)
                    .g(
                        AuthApiConfig(
                            context,
                            keepAlive,
                            xOwnerConfig,
                            chooseHostFeature = { SakFeatures.Type.FEATURE_CHOOSE_HOST.isEnabled() },
                            authExchangeInterceptor = apiConfig?.E(),
                            executorProvider = executorProvider.lowPriority()
                        )
                    )
                    .f(oauthLocale)
                    .c(parsedAppId)
                    .a()
            }
            val finalAuthUiManager = authUiManager ?: error("AuthUiManager wasn't set. Call setAuthUiManager or setAuthUiManagerData")

            // Defaults to an AuthRouterImpl built on the application context.
            val finalAuthRouter = authRouter ?: AuthRouterImpl(context)

            // Creating the default controller is wrapped in runCatching, so any exception leaves
            // libverifyProvider null instead of failing build().
            val finalLibverifyProvider = libverifyProvider ?: runCatching {
                LibverifyControllerProviderImpl()
            }.getOrNull()

            val finalLegalInfo = legalInfo ?: error("Legal info links wasn't set. Call setLegalInfoLinks()")
            // In web mode the links are rewrapped into CopiedLegalInfo in the order support,
            // agreement, privacy, and the terms provider is copied over. Otherwise the original
            // object is used as is.
            val legalInfo = if (web) {
                CopiedLegalInfo(finalLegalInfo.getSupportServiceLink(), finalLegalInfo.getUserAgreementLink(), finalLegalInfo.getPrivacyPolicyLink()).also {
                    it.termsProvider = finalLegalInfo.termsProvider
                }
            } else {
                finalLegalInfo
            }

            // The provider is configured here before it is wrapped into
            // VkOneTimeCacheSilentAuthInfoProvider below. Any external method other than NONE adds
            // an ExternalAuthProvider as the package map.
            val provider = silentAuthInfoProvider ?: SilentAuthInfoProviderImpl(context)
            val config = if (externalAuthMethod == VkExternalServiceAuthMethod.NONE) {
                SilentAuthClient.Config(context)
            } else {
                val packageMap = ExternalAuthProvider(context)
                SilentAuthClient.Config(context, packageMap = packageMap)
            }
            provider.setAppId(finalApiConfig.i())
            provider.setConfig(config)

            // When no data screens were set, the list falls back to
            // DataScreenDefaults.defaultScreens().
            val finalDataScreens = dataScreens ?: DataScreenDefaults.defaultScreens()

            val oauthConfig = OAuthConfig(
                redirectActivity = VkClientAuthActivity.OauthActivity::class.java,
                oauthServices = oauthServices
            )

            // Example: useWebSilentExchange true with method WEB yields WebSilentTokenExchanger
            // and ignores any exchanger that was set. The same flag with method NONE still
            // requires setSilentTokenExchanger, or build() throws IllegalStateException.
            val exchanger = if (useWebSilentExchange && externalAuthMethod == VkExternalServiceAuthMethod.WEB) {
                WebSilentTokenExchanger()
            } else {
                silentTokenExchanger ?: error("VkSilentTokenExchanger wasn't set. Call setSilentTokenExchanger")
            }
            // Several flags are renamed on the way: oauthEnabled becomes ssoEnabled,
            // phoneSelectorEnabled becomes oneTapEnabled, and web becomes webAuthEnabled.
            return VkClientAuthLibConfig(
                context = context,
                authModel = finalAuthModel,
                authUiManager = finalAuthUiManager,
                apiConfig = finalApiConfig,
                errorHandler = errorHandler,
                authRouter = finalAuthRouter,
                silentAuthProvider = silentAuthProvider,
                libverifyProvider = finalLibverifyProvider,
                clientId = clientId,
                legalInfo = legalInfo,
                silentAuthInfoProvider = VkOneTimeCacheSilentAuthInfoProvider(provider),
                dataScreens = finalDataScreens,
                oauthConfig = oauthConfig,
                silentAuthEnabled = useSilentAuthFlow,
                externalAuthMethod = externalAuthMethod,
                ssoEnabled = oauthEnabled,
                customHandler = null,
                silentTokenExchanger = exchanger,
                okAuthConfig = okAuthConfig,
                oneTapEnabled = phoneSelectorEnabled,
                webAuthEnabled = web,
                keepAliveEnabled = keepAlive,
                phoneSelectorConfig = phoneSelectorConfig,
                legalInfoCopied = isLegalInfoCopied,
                authConfigData = authConfigData,
                anonymousLogin = useAnonymousLogin,
                loginRequired = useTestDomain,
                parsedAppId = parsedAppId
            )
        }
    }

    class AuthModelData @JvmOverloads constructor(
        val clientSecret: String,
        val libverifyInfo: VkClientLibverifyInfo,
        val ignoreSuccessAuth: Boolean = false,
        val useEsiaTestDomain: Boolean = false,
        val isAvatarUploadBlocking: Boolean = false,
    )

    /**
     * These getters are read-only views of the private constructor flags. Each returns the value
     * fixed when build() ran.
     */
    val isSsoEnabled: Boolean get() = ssoEnabled

    val isOneTapEnabled: Boolean get() = oneTapEnabled

    val isLoginRequired: Boolean get() = loginRequired

    val isAnonymousLogin: Boolean get() = anonymousLogin

    val isWebAuthEnabled: Boolean get() = webAuthEnabled

    val isSilentAuthEnabled: Boolean get() = silentAuthEnabled

    val isLegalInfoCopied: Boolean get() = legalInfoCopied

    val customHandler: CustomHandler? get() = null
}
