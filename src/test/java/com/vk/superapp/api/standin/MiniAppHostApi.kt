package com.vk.superapp.api.standin

import com.vk.dto.common.id.UserId
import com.vk.superapp.api.dto.account.AccountProfile
import com.vk.superapp.bridges.SuperappApi
import io.reactivex.rxjava3.core.Single
import java.io.File

/**
 * The host's API in the mini-app tests: the mini-app parts and the phone number from [server]; the
 * sign-in parts are not reached.
 */
fun miniAppHostApi(server: MiniAppApiServer): SuperappApi = object : SuperappApi {
    override val app = server
    override val groups = server
    override val storage = server
    override val account = object : SuperappApi.Account {
        override fun getProfile(): Single<AccountProfile> = throw UnsupportedOperationException()
        override fun uploadAvatar(userId: UserId, file: File): Single<Boolean> = throw UnsupportedOperationException()
        override fun getPhoneNumber(requestId: Long) = server.getPhoneNumber(requestId)
        override fun getToggles(keys: List<String>) = server.getToggles(keys)
    }
    override val auth: SuperappApi.Auth get() = throw UnsupportedOperationException()
}
