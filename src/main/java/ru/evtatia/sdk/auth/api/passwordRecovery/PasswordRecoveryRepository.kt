package ru.evtatia.sdk.auth.api.passwordRecovery

import ru.evtatia.sdk.auth.api.passwordRecovery.model.PasswordRecoveryProcess

/**
 * The sign-in server's password recovery, started from the process whose password the user forgot:
 * the phone, the account if several share it, the code sent to its phone or e-mail, the new password.
 */
interface PasswordRecoveryRepository {
    suspend fun startRecovery(loginProcessId: String): PasswordRecoveryProcess

    suspend fun setPhone(processId: String, phone: String): PasswordRecoveryProcess

    suspend fun selectAccount(processId: String, uid: String): PasswordRecoveryProcess

    suspend fun confirmPhone(processId: String, secret: String): PasswordRecoveryProcess

    suspend fun confirmEmail(processId: String, secret: String): PasswordRecoveryProcess

    suspend fun setPassword(processId: String, password: String): PasswordRecoveryProcess
}
