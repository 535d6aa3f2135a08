/*
 * Models registration as a closed set of six step types. Each carries the process id for the next
 * request and addToBackStack, which is true by default. Unlike password recovery, no step here
 * carries an expiry.
 */
package ru.evtatia.sdk.auth.api.registrationV2.domain

import ru.evtatia.sdk.auth.api.AuthProcess
import ru.evtatia.sdk.auth.api.account.socialAccount.model.BindSocialAccountResult
import ru.evtatia.sdk.auth.api.model.Account
import ru.evtatia.sdk.auth.api.model.CountryCallingCode
import ru.evtatia.sdk.auth.api.model.ProcessError
import ru.evtatia.sdk.auth.PhoneIdentifier

/** The steps of one server process; each answer names the next step. */
sealed interface RegistrationProcess : AuthProcess

data class RegistrationProcessAcquireAuthorization(override val id: String, override val addToBackStack: Boolean = true) : RegistrationProcess

/**
 * Both email and accounts are optional and default to null, so the server may send this step with
 * neither.
 */
data class RegistrationProcessEnterEmail(override val id: String, val email: String? = null, val accounts: List<Account>? = null, override val addToBackStack: Boolean = true) : RegistrationProcess

data class RegistrationProcessEnterPhone(override val id: String, val countryCallingCodes: List<CountryCallingCode>, val prefilledPhone: PhoneIdentifier? = null, override val addToBackStack: Boolean = true) : RegistrationProcess

data class RegistrationProcessFailure(override val id: String, val error: ProcessError, override val addToBackStack: Boolean = true) : RegistrationProcess

data class RegistrationProcessSetPassword(override val id: String, override val addToBackStack: Boolean = true) : RegistrationProcess

/**
 * Success is the only step with an access token. bindSocialAccountResult defaults to null, and the
 * finishing step reads null as an account that was already linked.
 */
data class RegistrationProcessSuccess(override val id: String, val accessToken: String, val bindSocialAccountResult: BindSocialAccountResult? = null, override val addToBackStack: Boolean = true) : RegistrationProcess
