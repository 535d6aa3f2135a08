package ru.evtatia.sdk.auth.api.di

import ru.evtatia.sdk.auth.api.account.model.UserAccount

/** The account server's client: the account an access token belongs to. */
fun interface AccountApi {
    suspend fun getAccount(host: String, accessToken: String): UserAccount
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
}

fun provideAccountRepository(accountApi: AccountApi, hostProvider: HostProvider, tokenProvider: TokenProvider) =
    AccountRepository(accountApi, hostProvider, tokenProvider)
