package com.vk.superapp.api.contract

import com.vk.superapp.api.dto.identity.WebIdentityAddress
import com.vk.superapp.api.dto.identity.WebIdentityEmail
import com.vk.superapp.api.dto.identity.WebIdentityLabel
import com.vk.superapp.api.dto.identity.WebIdentityPhone
import io.reactivex.rxjava3.core.Observable

/**
 * The user's personal card: its phones, emails and addresses, each saved under a label.
 */
interface IdentityApi {
    fun addAddress(label: WebIdentityLabel, specifiedAddress: String, countryId: Int, cityId: Int, postalCode: String): Observable<WebIdentityAddress>
    fun editAddress(address: WebIdentityAddress): Observable<WebIdentityAddress>
    fun addPhone(label: WebIdentityLabel, phone: String): Observable<WebIdentityPhone>
    fun editPhone(phone: WebIdentityPhone): Observable<WebIdentityPhone>
    fun addEmail(label: WebIdentityLabel, email: String): Observable<WebIdentityEmail>
    fun editEmail(email: WebIdentityEmail): Observable<WebIdentityEmail>

    /** The labels offered for entries of [type] ("phone", "email" or "address"). */
    fun getLabels(type: String): Observable<List<WebIdentityLabel>>
}
