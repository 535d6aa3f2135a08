/*
 * Maps each account call to one API method. The arguments go as named parameters, and the pending
 * request is turned into a Single or an Observable. fetch also signs its request with the given
 * token. It joins first and last name with a space and trims the result, so an empty last name
 * leaves just the first name.
 */
package com.vk.superapp.api.contract

import android.util.Base64
import com.vk.auth.main.VkClientAuthLib
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.dto.account.AccountProfile
import com.vk.superapp.api.dto.account.AccountToggles
import com.vk.superapp.api.dto.account.PhoneNumberInfo
import com.vk.superapp.api.dto.auth.InitPasswordCheckAccessFactor
import com.vk.superapp.api.internal.extensions.apiCall
import com.vk.superapp.api.internal.toSingle
import com.vk.superapp.bridges.SuperappApi
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import java.io.File

/** The account calls as the kit's own requests to the API server. */
class DefaultAccountApi : SuperappApi.Account {
    override fun getProfile(): Single<AccountProfile> = apiCall<AccountProfile>("account.getProfileInfo").toSingle()

    /** The picture goes in the request itself, Base64-encoded. */
    override fun uploadAvatar(userId: UserId, file: File): Single<Boolean> = Single.defer {
        // Inside Single.defer the file is read and encoded only on subscription, so a read failure
        // reaches the subscriber. NO_WRAP keeps the Base64 text on one line, and the whole file is
        // held in memory.
        apiCall<Boolean>("account.uploadAvatar", "user_id" to userId.value, "photo" to Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)).toSingle()
    }

    override fun getPhoneNumber(requestId: Long): Observable<PhoneNumberInfo> =
        apiCall<PhoneNumberInfo>("account.getPhoneNumber", "request_id" to requestId).toObservable()

    override fun getToggles(keys: List<String>): Single<AccountToggles> = apiCall<AccountToggles>("account.getToggles", "keys" to keys).toSingle()

    /**
     * A null access factor sends a null access_factor; otherwise its enum name goes.
     */
    override fun initPasswordCheck(satToken: String?, accessFactor: InitPasswordCheckAccessFactor?): Observable<Boolean> =
        apiCall<Boolean>("account.initPasswordCheck", "sat_token" to satToken, "access_factor" to accessFactor?.name).toObservable()

    /**
     * auth_token may be null; the code is always sent.
     */
    override fun checkAccess(code: String, authToken: String?): Observable<String> =
        apiCall<String>("account.checkAccess", "code" to code, "auth_token" to authToken).toObservable()

    /** The profile that the call signed with [accessToken] gets, as the sign-in screens show it. */
    override fun fetch(accessToken: String): Observable<VkClientAuthLib.AccountInfo> =
        apiCall<AccountProfile>("account.getProfileInfo").withCredentials(accessToken, null).toObservable()
            .map { VkClientAuthLib.AccountInfo("${it.firstName} ${it.lastName}".trim(), it.phone, it.photo) }
}
