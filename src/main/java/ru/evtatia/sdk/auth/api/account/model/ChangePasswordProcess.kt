/*
 * Models each answer of the password-change process as a data class under the sealed
 * ChangePasswordProcess. Every step carries id and addToBackStack, and addToBackStack defaults to
 * true. The confirm steps add an expiry, a resend time and the code length, and the failure step
 * adds the server's error.
 */
package ru.evtatia.sdk.auth.api.account.model

import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.api.AuthProcess
import ru.evtatia.sdk.auth.api.model.ProcessError

/** The steps of one server process; each answer names the next step. */
sealed interface ChangePasswordProcess : AuthProcess

data class ChangePasswordConfirmEmail(override val id: String, val expireAt: OffsetDateTime, val email: String, val nextResendFrom: OffsetDateTime, val secretLength: Int, override val addToBackStack: Boolean = true) : ChangePasswordProcess

data class ChangePasswordConfirmPhone(override val id: String, val expireAt: OffsetDateTime, val phone: String, val nextResendFrom: OffsetDateTime, val secretLength: Int, override val addToBackStack: Boolean = true) : ChangePasswordProcess

/**
 * PasswordChangeRepository.setPassword takes the new password for this step.
 */
data class ChangePasswordSetPassword(override val id: String, val expireAt: OffsetDateTime, override val addToBackStack: Boolean = true) : ChangePasswordProcess

/**
 * PasswordChangeRepository.enterPassword takes this step's password.
 */
data class ChangePasswordEnterPassword(override val id: String, val expireAt: OffsetDateTime, override val addToBackStack: Boolean = true) : ChangePasswordProcess

/**
 * Success carries no account, unlike the success steps of the email and phone changes.
 */
data class ChangePasswordSuccess(override val id: String, override val addToBackStack: Boolean = true) : ChangePasswordProcess

data class ChangePasswordFailure(override val id: String, val error: ProcessError, override val addToBackStack: Boolean = true) : ChangePasswordProcess
