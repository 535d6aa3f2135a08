package ru.evtatia.sdk.auth.api.login

import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthServiceProvider
import ru.evtatia.sdk.auth.api.login.model.LoginProcess

/** The sign-in server's login process: each call answers with the process's next step. */
interface LoginRepository {
    /** A login; after a social sign-in that found no account ([oauthProcessId]) it links that account. */
    suspend fun startLogin(oauthProcessId: String? = null): LoginProcess

    /** Sign-in with the code the social [provider]'s own sign-in gave. */
    suspend fun startOauthLogin(provider: OauthServiceProvider, code: String): LoginProcess

    suspend fun enterIdentifier(processId: String, identifier: String): LoginProcess

    suspend fun enterPassword(processId: String, password: String): LoginProcess

    suspend fun selectAccount(processId: String, uid: String): LoginProcess
}
