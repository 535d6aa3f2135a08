package ru.evtatia.sdk.auth.api.signIn

import ru.evtatia.sdk.auth.api.model.ProcessError

/** The sign-in server's QR sign-in: the signed-in user confirms a sign-in that another device started. */
interface SignInApi {
    /** Null once confirmed, else why the server refused. */
    suspend fun confirmQrSignIn(accessToken: String, processId: String): ProcessError?
}

interface SignInRepository {
    suspend fun confirmQrSignIn(processId: String): ProcessError?
}

/** Confirms with the account's own token. */
class SignInRepositoryImpl(private val signInApi: SignInApi, private val accountToken: String?) : SignInRepository {
    override suspend fun confirmQrSignIn(processId: String) =
        signInApi.confirmQrSignIn(checkNotNull(accountToken) { "no access token" }, processId)
}
