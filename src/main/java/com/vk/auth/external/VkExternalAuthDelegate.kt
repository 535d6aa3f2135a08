/*
 * Decides how an external VK sign-in starts and then launches the OAuth flow. authenticate takes
 * an optional silent-auth user and gets a provider package, either from that user or by querying
 * the silent auth client, and keeps it only if the provider checker supports it. A supported
 * provider becomes an OpenProvider start argument; otherwise the argument is OpenWeb. That
 * argument is mapped and passed to VkClientAuthLib.startOAuth for the VK service. Failures go
 * through the lazily created common error handler, which hands them to VkExternalAuthErrorAction.
 */
package com.vk.auth.external

import com.vk.auth.commonerror.handler.CommonErrorHandler
import com.vk.auth.commonerror.utils.subscribeSingleWithCommonError
import com.vk.auth.main.VkClientAuthLib
import com.vk.auth.oauth.OAuthStartArgumentMapper
import com.vk.auth.oauth.VkOAuthService
import com.vk.auth.oauth.vk.VkExternalAuthStartArgument
import com.vk.core.util.OptionalValue
import com.vk.silentauth.SilentAuthInfo
import com.vk.silentauth.client.ProviderChecker
import com.vk.silentauth.client.SilentAuthClient
import com.vk.superapp.core.utils.VKCLogger
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class VkExternalAuthDelegate(private val view: ExternalAuthView) {

    internal val context = VkClientAuthLib.appContext
    private val silentAuthClient: SilentAuthClient = VkClientAuthLib.silentAuthSettings.silentAuthClient
    /**
     * The context-based checker is used only when an external service auth method is configured;
     * with NONE the default checker is used and a verbose log records the mismatch.
     */
    private val providerChecker: ProviderChecker = if (VkClientAuthLib.externalServiceAuthMethod != VkExternalServiceAuthMethod.NONE) {
        ContextProviderChecker(context)
    } else {
        VKCLogger.verbose("wtf, why do use VkExternalAuthDelegate for a non external service?")
        ProviderChecker.createDefault()
    }
    /**
     * Lazy, so view.getActivity() is read on first use rather than while the delegate is being
     * built.
     */
    private val commonErrorHandler: CommonErrorHandler by lazy {
        CommonErrorHandler.create(view.getActivity())
    }

    // Takes the first silent auth provider found on the device, if it is supported.
    private fun findUserProvider(): OptionalValue<String> {
        // Only the first component returned is checked; if it is missing or unsupported the result
        // is empty, and later components are not tried.
        val provider = silentAuthClient.getProviderComponents(true).firstOrNull()?.packageName?.let(::validateProvider)
        return OptionalValue.of(provider)
    }

    private fun validateProvider(it: String): String? {
        return if (providerChecker.isProviderSupported(it)) {
            it
        } else {
            VKCLogger.debug("User was found, but provider $it is old.")
            null
        }
    }

    // Without a known provider the lookup runs off the main thread; the result is always delivered on the main thread.
    private fun resolveProvider(origProvider: String?): Single<OptionalValue<String>> {
        return if (origProvider != null) {
            Single.just(OptionalValue.of(validateProvider(origProvider)))
        } else {
            Single.fromCallable { findUserProvider() }.subscribeOn(Schedulers.io())
        }.observeOn(AndroidSchedulers.mainThread())
    }

    fun authenticate(user: SilentAuthInfo?): Disposable {
        val origProvider = user?.let {
            // A passed user must carry a provider package, or IllegalArgumentException is thrown
            // before any work starts; a null user instead falls back to the device lookup.
            requireNotNull(user.providerPackage) {
                "Provided user without provider info. User have to be retrieved using IPC."
            }
        }
        return view.wrapSingle(resolveProvider(origProvider))
            .map {
                val provider = it.value
                // An empty result, from no provider or an outdated one, falls back to the web flow
                // with no extra argument.
                if (provider != null) {
                    VkExternalAuthStartArgument.OpenProvider(provider)
                } else {
                    VkExternalAuthStartArgument.OpenWeb(null)
                }
            }
            .subscribeSingleWithCommonError(
                commonErrorHandler,
                onNext = {
                    val server = VkOAuthService.VK
                    val args = OAuthStartArgumentMapper.map(it)
                    VkClientAuthLib.startOAuth(server, args)
                },
                onCommonError = {
                    val error = it.throwable
                    VKCLogger.errorThrowable(error)
                    it.handle(VkExternalAuthErrorAction(this, error))
                }
            )
    }
}
