/*
 * Models each answer of the email-change process as a data class under the sealed
 * ChangeEmailProcess, so a when over it can cover every step. All of them take id and
 * addToBackStack from AuthProcess, with addToBackStack defaulting to true. The confirm steps carry
 * an expiry, the next resend time and the code length. The final steps carry either the updated
 * account or the server's error.
 */
package ru.evtatia.sdk.auth.api.account.model

import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.api.AuthProcess
import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.api.model.ProcessError

/** The steps of one server process; each answer names the next step. */
sealed interface ChangeEmailProcess : AuthProcess

/**
 * isCurrentUserAccountEmail defaults to false; secretLength gives the length of the code to enter.
 */
data class ChangeEmailConfirmEmail(override val id: String, val expireAt: OffsetDateTime, val email: String, val nextResendFrom: OffsetDateTime, val secretLength: Int, val isCurrentUserAccountEmail: Boolean = false, override val addToBackStack: Boolean = true) : ChangeEmailProcess

data class ChangeEmailConfirmPhone(override val id: String, val expireAt: OffsetDateTime, val phone: String, val nextResendFrom: OffsetDateTime, val secretLength: Int, override val addToBackStack: Boolean = true) : ChangeEmailProcess

/**
 * EmailChangeRepository.enterPassword takes this step's password.
 */
data class ChangeEmailEnterPassword(override val id: String, val expireAt: OffsetDateTime, override val addToBackStack: Boolean = true) : ChangeEmailProcess

/**
 * EmailChangeRepository.setEmail takes the new address for this step.
 */
data class ChangeEmailSetEmail(override val id: String, val expireAt: OffsetDateTime, override val addToBackStack: Boolean = true) : ChangeEmailProcess

/**
 * Ends the process with the account as it stands after the change.
 */
data class ChangeEmailSuccess(override val id: String, val account: UserAccount, override val addToBackStack: Boolean = true) : ChangeEmailProcess

/**
 * Ends the process with the server's reason.
 */
data class ChangeEmailFailure(override val id: String, val error: ProcessError, override val addToBackStack: Boolean = true) : ChangeEmailProcess
