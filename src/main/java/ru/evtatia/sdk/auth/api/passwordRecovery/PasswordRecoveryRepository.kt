package ru.evtatia.sdk.auth.api.passwordRecovery

import ru.evtatia.sdk.auth.api.passwordRecovery.model.PasswordRecoveryProcess

/** The sign-in server's password recovery, started from a login process. */
interface PasswordRecoveryRepository {
    suspend fun startRecovery(loginProcessId: String): PasswordRecoveryProcess
}
