/*
 * Signs a user in with an exchange token for a web app and reports the outcome to it under
 * AUTH_BY_EXCHANGE_TOKEN. authByExchangeToken builds the login observable, and runAuth subscribes
 * to it. While the request runs, the current session's access token is set on the API client, and
 * it is cleared when the stream ends. On success a success result is sent first and then the
 * listener is called. Errors go to AuthErrorHandler when a FragmentActivity can be found, and
 * otherwise to the bridge as a throwable. The subscription is tied to the lifetime of the bridge's
 * view.
 */
package com.vk.superapp.browser.internal.bridges.js.features

import android.content.Context
import android.content.ContextWrapper
import androidx.fragment.app.FragmentActivity
import com.vk.auth.AuthHelper
import com.vk.auth.api.models.AuthResult
import com.vk.auth.handlers.AuthErrorHandler
import com.vk.auth.main.AuthLib
import com.vk.auth.main.VkAuthMetaInfo
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.dto.auth.VkAuthCredentials
import com.vk.superapp.api.exceptions.AuthException
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.browser.internal.bridges.BridgeUtils
import com.vk.superapp.browser.internal.bridges.JsApiMethodType
import com.vk.superapp.browser.internal.bridges.js.JsVkBrowserCoreBridge
import com.vk.superapp.browser.internal.utils.disposeOnDetach
import com.vk.superapp.core.errors.VkAppsErrors
import com.vk.superapp.core.utils.VKCLogger
import io.reactivex.rxjava3.core.Observable

class JsAuthByExchangeDelegate(
    context: Context,
    private val authCredentials: VkAuthCredentials?,
    val bridge: JsVkBrowserCoreBridge,
    private val authSuccessListener: ((AuthResult) -> Unit),
) {
    private val appContext = context.applicationContext

    fun authByExchangeToken(exchangeToken: String) {
        AuthHelper
            .loginWithExchangeToken(
                appContext,
                exchangeToken,
                UserId.DEFAULT,
                getAuthMetaInfo()
            ).runAuth()
    }

    /**
     * The token is read each time runAuth is called, so a retry started from the error handler
     * uses the session token as it is at that moment.
     */
    private fun Observable<AuthResult>.runAuth() {
        val accessToken = SuperappBridges.session().currentSession().accessToken()
        doOnSubscribe {
            SuperappBridges.api().setAccessToken(accessToken)
        }
            .doFinally {
                clearAuthState()
            }
            .subscribe(
                { onSuccess(it) },
                { e ->
                    var context = bridge.presenter?.getView()?.getContext()
                    // Unwraps ContextWrapper layers until it reaches a FragmentActivity, a null
                    // base, or a context that is not a wrapper, so a view inside a themed wrapper
                    // still yields its activity.
                    while (context != null && context !is FragmentActivity && context is ContextWrapper) {
                        context = context.baseContext
                    }

                    val activity = context as? FragmentActivity

                    if (activity == null) {
                        VKCLogger.verbose("Activity is null, wtf?")
                        reportAuthError(e)
                    } else {
                        val authErrorHandler = AuthErrorHandler(
                            activity,
                            { onSuccess(it) },
                        )
                        var error = e
                        // Rebuilds the deactivation error with this delegate's credentials so the
                        // handler has them; every other error passes through unchanged.
                        if (error is AuthException.DeactivatedUserException) {
                            error = AuthException.DeactivatedUserException(error.deactivationData(), authCredentials)
                        }
                        // There are two recovery paths: a user denial sends USER_DENIED, and any
                        // follow-up observable the handler returns is run again through runAuth,
                        // with the same error handling.
                        val handled = authErrorHandler.handleAuthError(
                            error,
                            getAuthMetaInfo(),
                            { handleUserDenied() },
                            { it.runAuth() },
                        )
                        if (!handled) {
                            reportAuthError(error)
                        }
                    }
                }
            )
            .disposeOnDetach(bridge.presenter?.getView())
    }

    private fun clearAuthState() {
        SuperappBridges.api().setAccessToken(null)
    }

    private fun onSuccess(authResult: AuthResult) {
        SuperappBridges.api().setAccessToken(null)
        bridge.sendSuccess(
            JsApiMethodType.AUTH_BY_EXCHANGE_TOKEN,
            BridgeUtils.successResult()
        )
        authSuccessListener.invoke(authResult)
    }

    private fun handleUserDenied() {
        SuperappBridges.api().setAccessToken(null)
        bridge.sendError(JsApiMethodType.AUTH_BY_EXCHANGE_TOKEN, VkAppsErrors.Client.USER_DENIED)
    }

    /**
     * Falls back to empty meta info when the auth router throws or has no sign-up data.
     */
    private fun getAuthMetaInfo(): VkAuthMetaInfo {
        return runCatching {
            AuthLib.authRouter()
        }.getOrNull()?.signUpDataHolder()?.authMetaInfo() ?: VkAuthMetaInfo.empty()
    }

    private fun reportAuthError(throwable: Throwable) {
        SuperappBridges.api().setAccessToken(null)
        bridge.sendThrowable(JsApiMethodType.AUTH_BY_EXCHANGE_TOKEN, throwable)
    }
}
