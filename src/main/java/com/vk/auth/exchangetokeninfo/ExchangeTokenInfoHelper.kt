package com.vk.auth.exchangetokeninfo

import com.vk.api.generated.auth.dto.AuthExchangeTokenInfoDto
import com.vk.api.sdk.auth.AccountProfileType
import com.vk.dto.common.id.UserId
import com.vk.superapp.bridges.SuperappBridges
import io.reactivex.rxjava3.core.Observable

/** A user of the device as their exchange token's info gives them. */
class ExchangeUserInfo(
    val userId: UserId,
    val exchangeToken: String,
    val profileType: AccountProfileType?,
    val firstName: String,
    val lastName: String,
    val photo50: String?,
    val photo200: String?,
    val phone: String?,
    val isMain: Boolean,
    val lastAuthTime: Long,
    val secret: String? = null
)

/** Fresh profiles of the device's users, from their exchange tokens. */
object ExchangeTokenInfoHelper {

    /** The info of each of [exchangeTokens] that the API knows. */
    fun requestExchangeTokenInfo(exchangeTokens: List<String>): Observable<AuthExchangeTokenInfoDto> =
        SuperappBridges.api().auth.getExchangeTokenInfo(exchangeTokens).flattenAsObservable { it }

    fun createExchangeUserInfo(
        info: AuthExchangeTokenInfoDto,
        userId: UserId,
        exchangeToken: String,
        profileType: AccountProfileType?,
        isMain: Boolean,
        lastAuthTime: Long
    ) = ExchangeUserInfo(
        userId, exchangeToken, profileType, info.user?.firstName.orEmpty(), info.user?.lastName.orEmpty(),
        info.user?.photo50, info.user?.photo200, info.phone, isMain, lastAuthTime
    )
}
