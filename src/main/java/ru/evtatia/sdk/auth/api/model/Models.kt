/*
 * Holds the shared server models: accounts, calling codes and application info, the ProcessError
 * kinds a process can end with, and the Failure a screen shows, which is either technical or wraps
 * a ProcessError.
 */
package ru.evtatia.sdk.auth.api.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Serializable
data class Account(val uid: String, val login: String)

/**
 * Parcelable as well, because PhoneIdentifier carries it.
 */
@Serializable
@Parcelize
data class CountryCallingCode(val countryCode: String, val callingCode: String) : Parcelable

@Serializable
data class ApplicationInfo(val name: String)

/** Why the server ended a process. */
@Serializable
sealed class ProcessError

@Serializable
data object ErrorContactTechnicalSupport : ProcessError()

@Serializable
data object ErrorInvalidOauthSecret : ProcessError()

@Serializable
data object ErrorOauthAccountNotConnected : ProcessError()

@Serializable
data class ErrorInvalidCredentials(val attemptsLeft: Int) : ProcessError()

/** What a screen shows when a step fails. */
@Serializable
sealed class Failure

/**
 * message is optional, and AcceptTerms passes the exception's message.
 */
@Serializable
data class TechnicalFailure(val message: String? = null) : Failure()

@Serializable
data class FeatureFailure(val error: ProcessError) : Failure()
