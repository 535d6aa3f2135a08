/*
 * Assembles the settings the kit needs at init. A builder drives two underlying builders, one for
 * the superapp core and one for the client auth library, and keeps analytics options in an
 * AnalyticsConfig that is replaced through copy. build applies shared settings to both, lets an
 * app resource switch on external auth mode, picks how the API manager is supplied, then wraps
 * both built configs with the analytics options.
 */
package com.vk.superapp

import android.app.Application
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.IllegalCredentialsListener
import com.vk.auth.VkDefaultIllegalCredentialsListener
import com.vk.auth.external.VkExternalServiceAuthMethod
import com.vk.auth.main.ScreenTitleProvider
import com.vk.auth.main.SilentTokenExchanger
import com.vk.auth.main.VkClientAuthLibConfig
import com.vk.superapp.analytics.AnalyticsConfig
import com.vk.superapp.core.SuperappConfig
import com.vk.superapp.core.api.ApiManagerProvider
import com.vk.superapp.core.utils.VkBaseExecutorProvider
import com.vk.superapp.devtools.DevToolsInitializer

/**
 * The private constructor leaves Builder.build as the way to create instances.
 */
class SuperappKitConfig private constructor(
    val superappConfig: SuperappConfig,
    val clientAuthLibConfig: VkClientAuthLibConfig,
    val analyticsConfig: AnalyticsConfig
) {

    class Builder(app: Application) {

        private val superappConfigBuilder = SuperappConfig.Builder(app)
        private val clientAuthLibConfigBuilder = VkClientAuthLibConfig.Builder(app)

        private var analyticsConfig = AnalyticsConfig()
        private var application = app
        /**
         * build gives this one provider to both underlying builders.
         */
        private var executorProvider: SuperappConfig.ExecutorProvider = VkBaseExecutorProvider()
        private var apiManager: VKApiManager? = null
        private var illegalCredentialsListener: IllegalCredentialsListener? = null

        fun disableMyTrackerAnalytics() = apply {
            analyticsConfig = analyticsConfig.copy(isAnalyticsDisabled = true)
        }

        /**
         * The same AppInfo goes to both builders so core and auth agree on it.
         */
        fun setVersion(version: SuperappConfig.AppInfo) = apply {
            superappConfigBuilder.setAppInfo(version)
            clientAuthLibConfigBuilder.setAppInfo(version)
        }

        fun setAuthModelData(
            authModelData: VkClientAuthLibConfig.AuthModelData
        ) = apply {
            clientAuthLibConfigBuilder.setAuthModelData(authModelData)
        }

        fun setClientUiInfo(
            clientUiInfo: ScreenTitleProvider,
            enablePhoneSelector: Boolean = false
        ) = apply {
            clientAuthLibConfigBuilder.setAuthUiManager(clientUiInfo, enablePhoneSelector)
        }

        fun setServiceLinks(
            serviceUserAgreement: String,
            servicePrivacyPolicy: String,
            serviceSupport: String? = null
        ) = apply {
            clientAuthLibConfigBuilder.setLegalInfoLinks(
                serviceUserAgreement,
                servicePrivacyPolicy,
                serviceSupport
            )
        }

        /**
         * copy keeps the disabled flag and other fields, so the order of calls with
         * disableMyTrackerAnalytics does not matter.
         */
        fun initMyTracker(shouldInitTracker: Boolean) = apply {
            analyticsConfig = analyticsConfig.copy(
                shouldInitTracker = shouldInitTracker
            )
        }

        fun setSilentTokenExchanger(silentTokenExchanger: SilentTokenExchanger) = apply {
            clientAuthLibConfigBuilder.setSilentTokenExchanger(silentTokenExchanger)
        }

        fun build(): SuperappKitConfig {
            superappConfigBuilder.setExecutorProvider(executorProvider)
            clientAuthLibConfigBuilder.setExecutorProvider(executorProvider)
            val clientAuthLibConfig: VkClientAuthLibConfig

            // When this resource flag is true, analytics is disabled whatever was set earlier, web
            // external auth is chosen and the core enters external auth mode.
            if (application.resources.getBoolean(R.bool.superapp_kit_is_external_auth_mode)) {
                disableMyTrackerAnalytics()
                clientAuthLibConfigBuilder.setExternalAuthMethod(VkExternalServiceAuthMethod.WEB)
                superappConfigBuilder.setExternalAuthMode(true)
            }

            superappConfigBuilder.setDefaultSettings(DefaultSuperappSettings.create())

            // With a given manager, its API config is reused and the provider always returns that
            // same manager. Otherwise the provider works from the auth config's apiConfig and
            // applies illegalCredentialsListener, or a default listener built on the auth context.
            if (apiManager != null) {
                clientAuthLibConfigBuilder
                    .setApiConfig(apiManager!!.l())
                    .setApiConfigReuse(true)
                clientAuthLibConfig = clientAuthLibConfigBuilder.build()
                superappConfigBuilder.setApiManagerProvider(ApiManagerProvider.FromManager { apiManager!! })
            } else {
                // The auth config is built before the provider is set because the lambdas below
                // read its apiConfig and context when they are called.
                clientAuthLibConfig = clientAuthLibConfigBuilder.build()
                superappConfigBuilder.setApiManagerProvider(
                    ApiManagerProvider.FromConfig(
                        { clientAuthLibConfig.apiConfig },
                        {
                            it.v(
                                illegalCredentialsListener
                                    ?: VkDefaultIllegalCredentialsListener(
                                        clientAuthLibConfig.context
                                    )
                            )
                        }
                    )
                )
            }
            val superappConfig = superappConfigBuilder.build()

            // Runs on every build with the core's debug setting, so building a config has this
            // side effect even if init never follows.
            DevToolsInitializer.init(
                clientAuthLibConfig.apiConfig.y(),
                superappConfig.debugSettings.isDevToolsEnabled
            )

            return SuperappKitConfig(
                superappConfig = superappConfig,
                clientAuthLibConfig = clientAuthLibConfig,
                analyticsConfig = analyticsConfig
            )
        }
    }
}
