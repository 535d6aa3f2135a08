package ru.evtatia.sdk.auth.api.account

import ru.evtatia.sdk.auth.api.account.model.ChangeEmailProcess
import ru.evtatia.sdk.auth.api.account.model.ChangePasswordProcess
import ru.evtatia.sdk.auth.api.account.model.ChangePhoneProcess

/** The account server's email change: started with the user's access token, each answer names the next step. */
interface EmailChangeRepository {
    suspend fun startEmailChange(accessToken: String): ChangeEmailProcess
    suspend fun setEmail(processId: String, email: String): ChangeEmailProcess
    suspend fun confirmEmail(processId: String, secret: String): ChangeEmailProcess
    suspend fun enterPassword(processId: String, password: String): ChangeEmailProcess
}

/** The account server's phone change. */
interface PhoneChangeRepository {
    suspend fun startPhoneChange(accessToken: String): ChangePhoneProcess
    suspend fun setPhone(processId: String, phone: String): ChangePhoneProcess
    suspend fun confirmPhone(processId: String, secret: String): ChangePhoneProcess
}

/** The account server's password change. */
interface PasswordChangeRepository {
    suspend fun startPasswordChange(accessToken: String): ChangePasswordProcess
    suspend fun enterPassword(processId: String, password: String): ChangePasswordProcess
    suspend fun setPassword(processId: String, password: String): ChangePasswordProcess
}
