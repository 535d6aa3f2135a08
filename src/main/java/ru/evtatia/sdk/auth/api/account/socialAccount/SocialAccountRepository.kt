package ru.evtatia.sdk.auth.api.account.socialAccount

import ru.evtatia.sdk.auth.api.account.socialAccount.model.BindSocialAccountResult
import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthServiceProvider

/** The account server's social-account links of the user the access token belongs to. */
interface SocialAccountApi {
    suspend fun linkedAccounts(accessToken: String): Set<OauthServiceProvider>

    /** Links the provider's account that its sign-in's [code] stands for. */
    suspend fun bind(accessToken: String, provider: OauthServiceProvider, code: String): BindSocialAccountResult

    suspend fun unbind(accessToken: String, provider: OauthServiceProvider): BindSocialAccountResult
}

/** The signed-in user's social-account links, asked for with the account's token. */
class SocialAccountRepositoryImpl(private val api: SocialAccountApi, private val accountToken: String?) {
    private fun token() = checkNotNull(accountToken) { "no access token" }

    suspend fun linkedAccounts() = api.linkedAccounts(token())

    suspend fun bind(provider: OauthServiceProvider, code: String) = api.bind(token(), provider, code)

    suspend fun unbind(provider: OauthServiceProvider) = api.unbind(token(), provider)
}
