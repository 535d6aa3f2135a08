/*
 * Turns a sign-in Failure into a localized message, and an OAuth provider into its display name,
 * both through the Context's string resources.
 */
package ru.evtatia.sdk.auth.utils

import android.content.Context
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthServiceProvider
import ru.evtatia.sdk.auth.api.model.ErrorInvalidCredentials
import ru.evtatia.sdk.auth.api.model.Failure
import ru.evtatia.sdk.auth.api.model.FeatureFailure
import ru.evtatia.sdk.auth.api.model.TechnicalFailure

/** The same resource mapper under the names the screens use for it. */
typealias AuthUtils = ResourceMapper
typealias AuthUtils2 = ResourceMapper

/** Turns what went wrong into the text a sign-in screen shows. */
class ResourceMapper(private val context: Context) {

    /**
     * The when has no else, so each Failure subtype needs its own branch here. Only invalid
     * credentials get a specific text, formatted with attemptsLeft; every other feature error
     * falls back to the contact-support text.
     */
    fun map(failure: Failure): String = when (failure) {
        is FeatureFailure -> when (val error = failure.error) {
            is ErrorInvalidCredentials -> context.getString(R.string.auth_error_invalid_credentials, error.attemptsLeft)
            else -> context.getString(R.string.auth_error_contact_support)
        }
        is TechnicalFailure -> context.getString(R.string.auth_error_technical)
    }

    /**
     * Gives exactly the same text as map.
     */
    fun mapError(failure: Failure): String = map(failure)

    /**
     * The when has no else, so a new provider must get a branch here before it compiles.
     */
    fun serviceName(provider: OauthServiceProvider): String = context.getString(
        when (provider) {
            OauthServiceProvider.VK -> R.string.auth_service_vk
            OauthServiceProvider.ESIA -> R.string.auth_service_esia
            OauthServiceProvider.SBER -> R.string.auth_service_sber
        }
    )
}
