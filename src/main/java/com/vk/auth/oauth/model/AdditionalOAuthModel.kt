package com.vk.auth.oauth.model

/**
 * Which account a sign-in through another service went on with: the primary one or a secondary one.
 */
sealed class AdditionalOAuthModel {
    object Primary : AdditionalOAuthModel()

    object Secondary : AdditionalOAuthModel()
}
