/*
 * Models each answer of the phone-change process as a data class under the sealed
 * ChangePhoneProcess. Each step carries id and addToBackStack, which defaults to true. The final
 * steps hold the updated account or the server's error.
 */
package ru.evtatia.sdk.auth.api.account.model

import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.api.AuthProcess
import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.api.model.CountryCallingCode
import ru.evtatia.sdk.auth.api.model.ProcessError

/** The steps of one server process; each answer names the next step. */
sealed interface ChangePhoneProcess : AuthProcess

/**
 * PhoneChangeRepository.confirmPhone takes the code for this step.
 */
data class ChangePhoneConfirmPhone(override val id: String, val expireAt: OffsetDateTime, val phone: String, val nextResendFrom: OffsetDateTime, val secretLength: Int, override val addToBackStack: Boolean = true) : ChangePhoneProcess

/**
 * Lists the calling codes offered, while setPhone takes the phone as one string.
 */
data class ChangePhoneSetPhone(override val id: String, val expireAt: OffsetDateTime, val countryCallingCodes: List<CountryCallingCode>, override val addToBackStack: Boolean = true) : ChangePhoneProcess

/**
 * Ends with the account as it stands after the change.
 */
data class ChangePhoneSuccess(override val id: String, val account: UserAccount, override val addToBackStack: Boolean = true) : ChangePhoneProcess

data class ChangePhoneFailure(override val id: String, val error: ProcessError, override val addToBackStack: Boolean = true) : ChangePhoneProcess
