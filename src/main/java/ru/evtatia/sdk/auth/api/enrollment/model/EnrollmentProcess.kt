/*
 * Models each answer of the enrollment process as a data class under the sealed EnrollmentProcess.
 * The screens switch on the concrete class, and the step's id goes back into the
 * EnrollmentRepository call that answers it. All steps default addToBackStack to true. The confirm
 * steps carry an expiry, the next resend time and the code length. The process ends in Success
 * with an access token or in Failure with the server's error.
 */
package ru.evtatia.sdk.auth.api.enrollment.model

import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.api.AuthProcess
import ru.evtatia.sdk.auth.api.account.socialAccount.model.BindSocialAccountResult
import ru.evtatia.sdk.auth.api.model.Account
import ru.evtatia.sdk.auth.api.model.CountryCallingCode
import ru.evtatia.sdk.auth.api.model.ProcessError

/** The steps of one server process; each answer names the next step. */
sealed interface EnrollmentProcess : AuthProcess

/**
 * The AcceptTerms screen answers this step through EnrollmentRepository.acceptTerms with this id.
 */
data class EnrollmentProcessAcceptTerms(override val id: String, override val addToBackStack: Boolean = true) : EnrollmentProcess

/**
 * Authorization is confirmed outside the flow, and acquireAuthorization then continues the
 * process.
 */
data class EnrollmentProcessAcquireAuthorization(override val id: String, override val addToBackStack: Boolean = true) : EnrollmentProcess

/**
 * email names the address the code went to, and nextResendFrom is the earliest time another code
 * may be asked for.
 */
data class EnrollmentProcessConfirmEmail(override val id: String, val expireAt: OffsetDateTime, val email: String, val nextResendFrom: OffsetDateTime, val secretLength: Int, override val addToBackStack: Boolean = true) : EnrollmentProcess

data class EnrollmentProcessConfirmPhone(override val id: String, val expireAt: OffsetDateTime, val phone: String, val nextResendFrom: OffsetDateTime, val secretLength: Int, override val addToBackStack: Boolean = true) : EnrollmentProcess

data class EnrollmentProcessFailure(override val id: String, val error: ProcessError, override val addToBackStack: Boolean = true) : EnrollmentProcess

/**
 * prefilledEmail may be null, leaving the field empty.
 */
data class EnrollmentProcessSetEmail(override val id: String, val expireAt: OffsetDateTime, val prefilledEmail: String? = null, override val addToBackStack: Boolean = true) : EnrollmentProcess

/**
 * isEmailSet records whether an email is already on the account.
 */
data class EnrollmentProcessSetPassword(override val id: String, val expireAt: OffsetDateTime, val isEmailSet: Boolean, override val addToBackStack: Boolean = true) : EnrollmentProcess

/**
 * countryCallingCodes are the codes offered, and prefilledPhone may be null.
 */
data class EnrollmentProcessSetPhone(override val id: String, val expireAt: OffsetDateTime, val countryCallingCodes: List<CountryCallingCode>, val prefilledPhone: String? = null, override val addToBackStack: Boolean = true) : EnrollmentProcess

/**
 * Ends enrollment with the new session's access token; bindSocialAccountResult defaults to null.
 */
data class EnrollmentProcessSuccess(override val id: String, val accessToken: String, val bindSocialAccountResult: BindSocialAccountResult? = null, override val addToBackStack: Boolean = true) : EnrollmentProcess

/**
 * accounts lists the candidates, and chooseAccount takes one uid, which may be null.
 */
data class EnrollmentProcessSuggestAccount(override val id: String, val expireAt: OffsetDateTime, val accounts: List<Account>, override val addToBackStack: Boolean = true) : EnrollmentProcess
