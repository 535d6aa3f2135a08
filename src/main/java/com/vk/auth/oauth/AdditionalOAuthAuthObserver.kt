/*
 * Turns the outcome of an additional OAuth auth into listener notifications. A delivered
 * AuthResult reports Secondary, a validation-required error goes to NeedValidationHandler, and any
 * other error reports Primary. The view is fetched through the provider only when an error must be
 * shown, so a null view means the message is dropped.
 */
package com.vk.auth.oauth

import android.content.Context
import com.vk.auth.api.models.AuthResult
import com.vk.auth.base.AuthView
import com.vk.auth.handlers.NeedValidationHandler
import com.vk.auth.main.AuthLib
import com.vk.auth.main.VkAuthMetaInfo
import com.vk.auth.oauth.model.AdditionalOAuthModel
import com.vk.superapp.api.exceptions.AuthException

internal class AdditionalOAuthAuthObserver(
    context: Context,
    authMetaInfo: VkAuthMetaInfo,
    private val authViewProvider: ()-> AuthView?,
    private val disposables: g9.a_2,
) : m9.a_2<AuthResult>() {

    private val needValidationHandler = NeedValidationHandler(context, authMetaInfo, {
        getAuthView()?.showError(it)
    })

    override fun c(t: AuthResult) {
        AuthLib.notifyListeners { it.onAdditionalOAuthAuth(AdditionalOAuthModel.Secondary) }
    }

    /**
     * Completion adds nothing. Outcomes are reported only through c and onError.
     */
    override fun onComplete() = Unit

    override fun onError(e: Throwable) {
        when (e) {
            is AuthException.NeedValidationException -> {
                // Reuses the disposables passed to the constructor.
                needValidationHandler.handleValidationAnswer(e.validationAnswer, e.authState, disposables)
            }
            else -> {
                AuthLib.notifyListeners { it.onAdditionalOAuthAuth(AdditionalOAuthModel.Primary) }
            }
        }
    }

    private fun getAuthView() = authViewProvider.invoke()
}
