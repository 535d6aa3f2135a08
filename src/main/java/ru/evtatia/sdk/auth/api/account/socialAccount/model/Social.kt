/*
 * The social sign-in providers and the result of linking one.
 */
package ru.evtatia.sdk.auth.api.account.socialAccount.model

import kotlinx.serialization.Serializable

@Serializable
enum class OauthServiceProvider { VK, ESIA, SBER }

/**
 * bound reports the link's outcome.
 */
@Serializable
data class BindSocialAccountResult(val provider: OauthServiceProvider, val bound: Boolean)
