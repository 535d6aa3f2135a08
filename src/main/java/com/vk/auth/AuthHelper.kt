package com.vk.auth

import android.content.Context
import com.vk.auth.api.models.AuthResult
import com.vk.auth.main.SilentAuthSource
import com.vk.auth.main.SilentTokenExchanger
import com.vk.auth.main.VkAuthMetaInfo
import com.vk.auth.main.VkClientAuthLib
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.dto.common.id.UserId
import com.vk.silentauth.SilentAuthInfo
import com.vk.superapp.api.exceptions.AuthException
import com.vk.superapp.api.states.VkAuthState
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.core.api.models.AuthAnswer
import com.vk.superapp.core.utils.VKCLogger
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The sign-ins that run outside the sign-in screens.
 */
object AuthHelper {

    /**
     * Signs [userId] (any user for [UserId.DEFAULT]) in with [exchangeToken], the call carrying the
     * token that the host's API was given; the server's refusal comes as [AuthAnswer.Error].
     */
    fun loginWithExchangeToken(
        context: Context,
        exchangeToken: String,
        userId: UserId,
        authMetaInfo: VkAuthMetaInfo
    ): Observable<AuthResult> = Observable.defer {
        VKCLogger.debug("[Auth] sign-in by exchange token from ${context.packageName} by ${authMetaInfo.silentAuthSource}")
        val api = SuperappBridges.api()
        api.auth.loginWithExchangeToken(exchangeToken, userId, api.getAccessToken())
            .map { answer -> if (answer.isSuccess) answer.toAuthResult() else throw AuthAnswer.Error(answer) }
            .toObservable()
    }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())

    // The sign-in by the silent token that the external app handed over.
    /**
     * Trades [silentAuthInfo]'s silent token for the client's access token through the client's
     * SilentTokenExchanger; a refusal comes as [AuthException.ExchangeSilentTokenException] (the server's
     * code where it gave one; one that can't be retried ends the silent sign-in).
     */
    fun silentAuth(
        context: Context,
        authState: VkAuthState,
        silentAuthInfo: SilentAuthInfo,
        authMetaInfo: VkAuthMetaInfo
    ): Observable<AuthResult> = Observable.fromCallable {
        val source = authMetaInfo.silentAuthSource ?: SilentAuthSource.FAST_LOGIN
        VKCLogger.debug("[Auth] silent sign-in from ${context.packageName} by $source")
        when (val result = VkClientAuthLib.silentTokenExchanger.exchangeSilentToken(silentAuthInfo, null, source)) {
            is SilentTokenExchanger.Result.Success -> AuthResult(result.accessToken, "", UserId(result.userId))
            // A partial token goes to the password screen that extends it
            is SilentTokenExchanger.Result.Error -> throw (result.error as? AuthException.PartialTokenException) ?: AuthException.ExchangeSilentTokenException(
                result.error, result.message, (result.error as? VKApiExecutionException)?.code ?: 0, !result.isRetryable
            )
        }
    }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())

    // The sign-in by the login and password (or session) of [authState], as the ask-password screen makes it;
    // a sign-in that must pass a validation first comes as [AuthException.NeedValidationException], another refusal as [AuthAnswer.Error].
    fun loginWithAuthState(context: Context, authState: VkAuthState): Observable<AuthResult> = Observable.defer {
        VKCLogger.debug("[Auth] sign-in by password from ${context.packageName}")
        SuperappBridges.api().auth.directAuth(authState).map { answer ->
            when {
                answer.isSuccess -> answer.toAuthResult(authState.credentials)
                answer.error == AuthAnswer.ERROR_NEED_VALIDATION -> throw AuthException.NeedValidationException(answer, authState)
                else -> throw AuthAnswer.Error(answer)
            }
        }.toObservable()
    }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
}
