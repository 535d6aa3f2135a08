package com.vk.auth

import android.content.Context
import com.vk.auth.api.models.AuthResult
import com.vk.auth.main.VkAuthMetaInfo
import com.vk.dto.common.id.UserId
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
}
