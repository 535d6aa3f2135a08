// Stand-in for the sign-in API server (the SDK's direct sign-in by login and password, logout and
// silent-token exchange), which can't be had: it keeps the accounts registered with it on this
// machine and answers every request from them.
package com.vk.auth.api.standin

import com.vk.auth.api.models.AuthResult
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.states.VkAuthState
import com.vk.superapp.bridges.SuperappApi
import com.vk.superapp.core.api.models.AuthAnswer
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import java.util.UUID

class SignInApiServer : SuperappApi.Auth {

    /** An account: its phone (digits only) or e-mail is the login. */
    class Account(val userId: UserId, val phone: String, val email: String?, val password: String)

    private val accounts = ArrayList<Account>()
    private val sessions = HashMap<String, UserId>()

    fun register(account: Account) = synchronized(this) { accounts += account }

    private fun <T : Any> answer(call: () -> T): Single<T> = Single.fromCallable { synchronized(this) { call() } }

    private fun find(login: String): Account? {
        val digits = login.filter { it.isDigit() }
        return accounts.firstOrNull { it.email.equals(login.trim(), ignoreCase = true) || (digits.isNotEmpty() && it.phone == digits) }
    }

    override fun directAuth(authState: VkAuthState): Single<AuthAnswer> = answer {
        val account = find(authState.login)
        if (account == null || account.password != authState.password) {
            AuthAnswer(error = AuthAnswer.ERROR_INVALID_CLIENT, errorDescription = "Username or password is incorrect")
        } else {
            val token = UUID.randomUUID().toString()
            sessions[token] = account.userId
            AuthAnswer(token, UUID.randomUUID().toString(), account.userId, SESSION_SECONDS)
        }
    }

    override fun logout(): Observable<Boolean> = answer { sessions.clear(); true }.toObservable()

    /** No silent token is issued here, so each exchange is refused. */
    override fun exchangeSilentToken(silentToken: String, uuid: String): Single<AuthResult> =
        Single.error(IllegalArgumentException("Unknown silent token"))

    private companion object {
        const val SESSION_SECONDS = 86400
    }
}
