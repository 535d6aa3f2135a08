package com.vk.auth.enterpassword

import com.vk.auth.main.SignUpDataHolder
import com.vk.superapp.api.dto.account.AccountCheckPasswordResponse
import com.vk.superapp.bridges.superappApi
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

/** Asks the server how strong a new password of the sign-up in [authContext] is. */
class PasswordCheckInteractor(private val authContext: SignUpDataHolder) {
    fun checkPassword(password: String): Observable<AccountCheckPasswordResponse> =
        Observable.defer { superappApi.auth.checkPassword(password, authContext.getSignUpSession()).toObservable() }
            .subscribeOn(Schedulers.io())
}
