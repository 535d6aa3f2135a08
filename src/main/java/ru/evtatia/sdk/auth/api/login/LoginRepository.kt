package ru.evtatia.sdk.auth.api.login

import ru.evtatia.sdk.auth.api.login.model.LoginProcess

/** The sign-in server's login process: each call answers with the process's next step. */
interface LoginRepository {
    suspend fun startLogin(): LoginProcess

    suspend fun enterIdentifier(processId: String, identifier: String): LoginProcess

    suspend fun enterPassword(processId: String, password: String): LoginProcess

    suspend fun selectAccount(processId: String, uid: String): LoginProcess
}
