package com.vk.auth.internal

import com.vk.auth.main.SilentAuthSource
import com.vk.auth.main.SilentTokenExchanger
import com.vk.auth.main.VkFastLoginModifiedUser
import com.vk.silentauth.SilentAuthInfo
import com.vk.superapp.bridges.superappApi

/**
 * Exchanges the silent token through the sign-in API itself, for clients that sign in on the web.
 */
internal class WebSilentTokenExchanger : SilentTokenExchanger {
    override fun exchangeSilentToken(
        user: SilentAuthInfo,
        modifiedUser: VkFastLoginModifiedUser?,
        source: SilentAuthSource
    ): SilentTokenExchanger.Result = try {
        val result = superappApi.auth.exchangeSilentToken(user.token, user.uuid).blockingGet()
        SilentTokenExchanger.Result.Success(result.accessToken, result.userId.value)
    } catch (e: Exception) {
        SilentTokenExchanger.Result.Error(e, e.message, true)
    }
}
