/*
 * Models password recovery as a closed set of seven step types, so a `when` over
 * PasswordRecoveryProcess with no else branch must handle each one. Every step carries the process
 * id that the next request needs and addToBackStack, which is true unless the caller passes
 * otherwise. Every step except Failure carries expireAt.
 */
package ru.evtatia.sdk.auth.api.passwordRecovery.model

import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.api.AuthProcess
import ru.evtatia.sdk.auth.api.model.Account
import ru.evtatia.sdk.auth.api.model.ProcessError

/** The steps of one server process; each answer names the next step. */
sealed interface PasswordRecoveryProcess : AuthProcess

data class PasswordRecoveryProcessChooseAccount(override val id: String, val expireAt: OffsetDateTime, val accounts: List<Account>, override val addToBackStack: Boolean = true) : PasswordRecoveryProcess

/**
 * Email and phone confirmation have the same shape; they differ only in whether the destination
 * string is an email or a phone.
 */
data class PasswordRecoveryProcessConfirmEmail(override val id: String, val expireAt: OffsetDateTime, val email: String, val nextResendFrom: OffsetDateTime, val secretLength: Int, override val addToBackStack: Boolean = true) : PasswordRecoveryProcess

data class PasswordRecoveryProcessConfirmPhone(override val id: String, val expireAt: OffsetDateTime, val phone: String, val nextResendFrom: OffsetDateTime, val secretLength: Int, override val addToBackStack: Boolean = true) : PasswordRecoveryProcess

data class PasswordRecoveryProcessEnterPhone(override val id: String, val expireAt: OffsetDateTime, override val addToBackStack: Boolean = true) : PasswordRecoveryProcess

/**
 * Failure carries only the server's ProcessError and no expireAt, so nothing can check it for
 * staleness.
 */
data class PasswordRecoveryProcessFailure(override val id: String, val error: ProcessError, override val addToBackStack: Boolean = true) : PasswordRecoveryProcess

data class PasswordRecoveryProcessSetPassword(override val id: String, val expireAt: OffsetDateTime, override val addToBackStack: Boolean = true) : PasswordRecoveryProcess

data class PasswordRecoveryProcessSuccess(override val id: String, val expireAt: OffsetDateTime, override val addToBackStack: Boolean = true) : PasswordRecoveryProcess
