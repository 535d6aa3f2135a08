package com.vk.auth.exchangetoken

import com.vk.accountmanager.domain.AccountManagerRepository
import com.vk.dto.common.id.UserId

/**
 * Finds the exchange token that is kept with a user's account: the one the client's settings give.
 */
class ExchangeTokenCommand(
    private val accountManager: AccountManagerRepository,
    private val settings: (UserId) -> String?
) {
    fun getExchangeToken(userId: UserId): String? = settings(userId)
}
