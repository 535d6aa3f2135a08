package ru.evtatia.sdk.auth.api.di

import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.api.di.auth.Profiler

/** The account server's client: the account an access token belongs to, and its nickname (login). */
interface AccountApi {
    suspend fun getAccount(host: String, accessToken: String): UserAccount

    suspend fun setNickname(host: String, accessToken: String, nickname: String): UserAccount
}

fun interface HostProvider {
    fun host(): String
}

fun interface TokenProvider {
    fun token(): String?
}

/** The signed-in user's account, read with the given token or else the session's own. */
class AccountRepository(
    private val accountApi: AccountApi,
    private val hostProvider: HostProvider,
    private val tokenProvider: TokenProvider,
) {
    suspend fun account(accessToken: String? = null): UserAccount =
        accountApi.getAccount(hostProvider.host(), checkNotNull(accessToken ?: tokenProvider.token()) { "no access token" })

    suspend fun setNickname(accessToken: String, nickname: String): UserAccount = accountApi.setNickname(hostProvider.host(), accessToken, nickname)
}

/** Where the account repository finds the account server and the session's token. */
class AccountRepositoryParams(val hostProvider: HostProvider, val tokenProvider: TokenProvider)

fun createAccountRepository(accountApi: AccountApi, params: AccountRepositoryParams, profiler: Profiler?) =
    AccountRepository(accountApi, params.hostProvider, params.tokenProvider)

object AccountApiModule {
    fun accountRepository(accountApi: AccountApi, tokenProvider: TokenProvider, hostProvider: HostProvider) =
        AccountRepository(accountApi, hostProvider, tokenProvider)
}

fun provideAccountRepository(accountApi: AccountApi, hostProvider: HostProvider, tokenProvider: TokenProvider) =
    AccountRepository(accountApi, hostProvider, tokenProvider)
