package com.vk.superapp.bridges

import com.vk.auth.api.models.AuthResult
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.contract.GroupsApi
import com.vk.superapp.api.contract.StorageApi
import com.vk.superapp.api.contract.SuperappAppApi
import com.vk.superapp.api.dto.account.AccountProfile
import com.vk.superapp.api.dto.account.AccountToggles
import com.vk.superapp.api.dto.account.PhoneNumberInfo
import com.vk.superapp.api.dto.auth.VkAuthAppScope
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

/**
 * The API calls that the SDK's parts make through the host's bridge.
 */
interface SuperappApi {
    val account: Account
    val auth: Auth

    /** The mini-app parts; a host that gives none opens no mini app (each call says so). */
    val app: SuperappAppApi get() = throw UnsupportedOperationException(NO_MINI_APPS)
    val groups: GroupsApi get() = throw UnsupportedOperationException(NO_MINI_APPS)
    val storage: StorageApi get() = throw UnsupportedOperationException(NO_MINI_APPS)

    interface Account {
        fun getProfile(): Single<AccountProfile>

        fun uploadAvatar(userId: UserId, file: java.io.File): Single<Boolean>

        /** The user's phone number, signed for the mini app's request [requestId]. */
        fun getPhoneNumber(requestId: Long): Observable<PhoneNumberInfo> =
            Observable.error(UnsupportedOperationException(NO_MINI_APPS))

        /** The toggles set for [keys] (the anonymous toggles' update source). */
        fun getToggles(keys: List<String>): Single<AccountToggles> =
            Single.error(UnsupportedOperationException(NO_MINI_APPS))
    }

    interface Auth {
        fun logout(): Observable<Boolean>

        fun exchangeSilentToken(silentToken: String, uuid: String): Single<AuthResult>

        /** The scopes that the signed-in user granted the client app. */
        fun getAppScopes(): Single<List<VkAuthAppScope>> = Single.error(UnsupportedOperationException(NO_MINI_APPS))
    }
}

private const val NO_MINI_APPS = "The host gives no mini-app API"
