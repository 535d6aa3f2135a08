/*
 * Models each answer of the login process as a data class under the sealed LoginProcess. The
 * step's id goes back into the matching LoginRepository call, such as enterIdentifier,
 * enterPassword or selectAccount. Every step defaults addToBackStack to true. The process ends in
 * Success with an access token or in Failure with the server's error.
 */
package ru.evtatia.sdk.auth.api.login.model

import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.api.AuthProcess
import ru.evtatia.sdk.auth.api.account.socialAccount.model.BindSocialAccountResult
import ru.evtatia.sdk.auth.api.model.Account
import ru.evtatia.sdk.auth.api.model.ApplicationInfo
import ru.evtatia.sdk.auth.api.model.ProcessError

/** The steps of one server process; each answer names the next step. */
sealed interface LoginProcess : AuthProcess

/**
 * applicationInfo may be null when the server names no application.
 */
data class LoginProcessAcquireAuthorization(override val id: String, val applicationInfo: ApplicationInfo? = null, override val addToBackStack: Boolean = true) : LoginProcess

/**
 * accounts are the choices, and selectAccount takes the chosen uid.
 */
data class LoginProcessChooseAccount(override val id: String, val expireAt: OffsetDateTime, val accounts: List<Account>, override val addToBackStack: Boolean = true) : LoginProcess

data class LoginProcessConfirmEmail(override val id: String, val expireAt: OffsetDateTime, val email: String, val nextResendFrom: OffsetDateTime, val secretLength: Int, override val addToBackStack: Boolean = true) : LoginProcess

/**
 * phone is where the code went, and secretLength is the code's length.
 */
data class LoginProcessConfirmPhone(override val id: String, val expireAt: OffsetDateTime, val phone: String, val nextResendFrom: OffsetDateTime, val secretLength: Int, override val addToBackStack: Boolean = true) : LoginProcess

/**
 * LoginRepository.enterIdentifier takes this step's identifier.
 */
data class LoginProcessEnterIdentifier(override val id: String, val expireAt: OffsetDateTime, override val addToBackStack: Boolean = true) : LoginProcess

/**
 * account may be null, and LoginRepository.enterPassword takes this step's password.
 */
data class LoginProcessEnterPassword(override val id: String, val expireAt: OffsetDateTime, val account: Account? = null, override val addToBackStack: Boolean = true) : LoginProcess

data class LoginProcessFailure(override val id: String, val error: ProcessError, override val addToBackStack: Boolean = true) : LoginProcess

/**
 * bindSocialAccountResult defaults to null, and accessToken is the signed-in session's token.
 */
data class LoginProcessSuccess(override val id: String, val accessToken: String, val bindSocialAccountResult: BindSocialAccountResult? = null, override val addToBackStack: Boolean = true) : LoginProcess
