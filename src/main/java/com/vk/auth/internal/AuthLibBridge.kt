/*
 * Process-wide holder for the VkConnectCommonConfig passed to init, giving the library's internal
 * code access to its parts through getters that read the current config on each access. init must
 * run before any of those getters, because the config field is lateinit. The credentials manager
 * is built once from the config's provider and cached. The phone validation manager and URL
 * provider are created with the object itself, independent of the config. Help, info, privacy and
 * terms addresses are built from the API domain each time they are used.
 */
package com.vk.auth.internal

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.vk.api.sdk.ApiSdkHolder
import com.vk.auth.oauth.OAuthServiceLauncher
import com.vk.auth.oauth.VkOAuthService
import com.vk.auth.AuthDependency
import com.vk.auth.credentials.CredentialsManager
import com.vk.auth.oauth.vk.VkExternalAuthUrlProvider
import com.vk.auth.validation.VkPhoneValidationManager
import com.vk.superapp.core.utils.VKCLogger

@Suppress("unused")
internal object AuthLibBridge {

    /**
     * Reading any config-backed getter before init throws UninitializedPropertyAccessException.
     */
    private lateinit var config: VkConnectCommonConfig
    /**
     * The provider runs on the first read of credentialsManager, and its result is kept for the
     * life of the process even when it is null or no provider is set.
     */
    private val credentialsManagerLazy = lazy {
        val vkCredentialsManager: CredentialsManager? = config.credentialsManagerProvider?.invoke()
        VKCLogger.debug("VkCredentialsManager: $vkCredentialsManager")
        return@lazy vkCredentialsManager
    }
    private val validationManager = VkPhoneValidationManager()
    private val authUrlProvider = VkExternalAuthUrlProvider()

    internal val context
        get() = config.context
    internal val authActivityClass
        get() = config.authActivityClass
    internal val routerTransform
        get() = config.routerTransform
    internal val statSender
        get() = config.statSender
    internal val screenTitleProvider
        get() = config.screenTitleProvider
    internal val credentialsManager
        get() = credentialsManagerLazy.value
    /**
     * Calls initDependency on the config at every read instead of keeping a result.
     */
    internal val authDependency: AuthDependency?
        get() = config.initDependency()
    internal val exchangeTokenProvider
        get() = config.exchangeTokenProvider
    internal val externalAuthUrlProvider
        get() = authUrlProvider
    internal val phoneValidationFactory
        get() = config.phoneValidationFactory
    internal val libverifyController
        get() = config.libverifyController
    internal val multiAccountConfig
        get() = config.multiAccountConfig
    internal val authUserSource
        get() = config.authUserSource
    internal val oAuthServiceLauncher
        get() = config.oAuthServiceLauncher
    internal val silentAuthEnabled: Boolean
        get() = config.isSilentAuthEnabled
    internal val phoneValidationManager
        get() = validationManager
    internal val sessionRepository
        get() = config.sessionRepository
    internal val authModel
        get() = config.authModel
    internal val authAnalytics
        get() = config.authAnalytics
    internal val authNavigator
        get() = config.authNavigator
    internal val featureChecker
        get() = config.featureChecker
    internal val authUserSourceAlt
        get() = config.authUserSourceAlt

    internal val privacyUrl
        get() = "https://id.${ApiSdkHolder.domain()}/privacy"

    internal val termsUrl
        get() = "https://id.${ApiSdkHolder.domain()}/terms"

    /**
     * Replaces the whole config; values already held by the lazy credentials manager are not
     * refreshed.
     */
    // The login screen's help and other services' sign-in
    /** Starts the sign-in through another service with the client's launcher. */
    internal val oAuthManager
        get() = OAuthManager(config.oAuthServiceLauncher)

    /**
     * A new instance is created on every read of oAuthManager. startOAuth launches with a null
     * callback URL and passes args through.
     */
    internal class OAuthManager(private val launcher: OAuthServiceLauncher) {
        fun startOAuth(service: VkOAuthService, context: Context, args: Bundle?) = launcher.launch(service, null, args)
    }

    /** Opens the sign-in help on the site, in the browser. */
    internal fun openHelp() {
        // FLAG_ACTIVITY_NEW_TASK is set because the config's context need not be an Activity, and
        // Android requires this flag to start an activity from a non-Activity context.
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("https://id.${ApiSdkHolder.domain()}/help")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    // The library's settings on the device
    internal fun getAuthStorage() = com.vk.auth.main.VkClientAuthLib.authConfig.storage

    // What the "continue as" screen tells of itself, on the site, in the browser.
    internal fun openInfo() {
        // Same browser launch as openHelp, with the info path on the same domain.
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("https://id.${ApiSdkHolder.domain()}/info")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    /**
     * Getters see the new config at once, and logging is switched on or off from it.
     */
    internal fun init(config: VkConnectCommonConfig) {
        this.config = config
        VKCLogger.setEnabled(config.isLoggingEnabled)
    }

}
