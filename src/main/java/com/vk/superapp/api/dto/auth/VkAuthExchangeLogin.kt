package com.vk.superapp.api.dto.auth

/**
 * The exchange-login data a sign-in gives: the users to offer for the next sign-in, by exchange token.
 */
class VkAuthExchangeLogin(val exchangeTokens: List<String>) {
    companion object {
        fun empty(): VkAuthExchangeLogin = VkAuthExchangeLogin(emptyList())
    }
}
