package com.vk.superapp.api.generated.auth

import com.vk.dto.common.id.UserId
import com.vk.superapp.api.generated.ApiMethodCall

/** The sign-in methods (auth.*) the kit calls. */
object SuperappAuthApi {
    fun authService() = AuthService()
}

class AuthService {
    /** The exchange tokens of the users signed in with the call's token. */
    fun authGetExchangeToken() = ApiMethodCall("auth.getExchangeToken", emptyMap()) { json ->
        val users = json.getJSONObject("response").optJSONArray("users")
        AuthGetExchangeTokenResponseDto(users?.let { array ->
            List(array.length()) { array.getJSONObject(it) }
                .map { AuthExchangeTokenUserDto(UserId(it.getLong("user_id")), it.getString("access_token")) }
        })
    }
}

class AuthGetExchangeTokenResponseDto(val users: List<AuthExchangeTokenUserDto>?)

class AuthExchangeTokenUserDto(val userId: UserId, val accessToken: String)
