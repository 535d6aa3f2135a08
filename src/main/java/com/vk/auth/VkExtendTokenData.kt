package com.vk.auth

/**
 * How the user extends a token that no longer signs in: by login and password, or by a new sign-up.
 */
sealed class VkExtendTokenData : java.io.Serializable {
    data object EnterByLoginPassword : VkExtendTokenData()

    data object SignUp : VkExtendTokenData()
}
