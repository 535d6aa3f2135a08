/*
 * Declares the personal card's calls and implements each as one identity API method. Every add or
 * edit sends its entry's label as two parameters, label_id and label_name, which one helper builds
 * and spreads into the call. Edits also send the entry's id and all its current fields, while adds
 * send only the new values.
 */
package com.vk.superapp.api.contract

import com.vk.superapp.api.dto.identity.WebIdentityAddress
import com.vk.superapp.api.dto.identity.WebIdentityEmail
import com.vk.superapp.api.dto.identity.WebIdentityLabel
import com.vk.superapp.api.dto.identity.WebIdentityPhone
import com.vk.superapp.api.internal.extensions.apiCall
import io.reactivex.rxjava3.core.Observable

/**
 * The user's personal card: its phones, emails and addresses, each saved under a label.
 */
interface IdentityApi {
    /**
     * Adds an address under a label with its country, city and postal code; the answer is the
     * saved address.
     */
    fun addAddress(label: WebIdentityLabel, specifiedAddress: String, countryId: Int, cityId: Int, postalCode: String): Observable<WebIdentityAddress>
    fun editAddress(address: WebIdentityAddress): Observable<WebIdentityAddress>
    fun addPhone(label: WebIdentityLabel, phone: String): Observable<WebIdentityPhone>
    fun editPhone(phone: WebIdentityPhone): Observable<WebIdentityPhone>
    fun addEmail(label: WebIdentityLabel, email: String): Observable<WebIdentityEmail>
    fun editEmail(email: WebIdentityEmail): Observable<WebIdentityEmail>

    /** The labels offered for entries of [type] ("phone", "email" or "address"). */
    fun getLabels(type: String): Observable<List<WebIdentityLabel>>
}

/** The personal card's calls as the kit's own requests to the API server; a label goes as its id and name. */
class DefaultIdentityApi : IdentityApi {
    /**
     * Typed as Pair<String, Any?>, so the two pairs can be spread into apiCall alongside the other
     * parameters.
     */
    private fun label(label: WebIdentityLabel) = arrayOf<Pair<String, Any?>>("label_id" to label.id, "label_name" to label.name)

    /**
     * The label pairs go before the address fields.
     */
    override fun addAddress(label: WebIdentityLabel, specifiedAddress: String, countryId: Int, cityId: Int, postalCode: String) =
        apiCall<WebIdentityAddress>("identity.addAddress", *label(label), "specified_address" to specifiedAddress,
            "country_id" to countryId, "city_id" to cityId, "postal_code" to postalCode).toObservable()

    /**
     * Editing an address also sends full_address, which adding never does.
     */
    override fun editAddress(address: WebIdentityAddress) = apiCall<WebIdentityAddress>("identity.editAddress", "id" to address.id,
        *label(address.label), "specified_address" to address.specifiedAddress, "full_address" to address.fullAddress,
        "country_id" to address.countryId, "city_id" to address.cityId, "postal_code" to address.postalCode).toObservable()

    override fun addPhone(label: WebIdentityLabel, phone: String) =
        apiCall<WebIdentityPhone>("identity.addPhone", *label(label), "phone" to phone).toObservable()

    /**
     * The number goes under the same phone name that addPhone uses.
     */
    override fun editPhone(phone: WebIdentityPhone) =
        apiCall<WebIdentityPhone>("identity.editPhone", "id" to phone.id, *label(phone.label), "phone" to phone.number).toObservable()

    override fun addEmail(label: WebIdentityLabel, email: String) =
        apiCall<WebIdentityEmail>("identity.addEmail", *label(label), "email" to email).toObservable()

    /**
     * The address, phone and email edits all put the id first, then the label.
     */
    override fun editEmail(email: WebIdentityEmail) =
        apiCall<WebIdentityEmail>("identity.editEmail", "id" to email.id, *label(email.label), "email" to email.email).toObservable()

    /**
     * The type string is sent unchanged.
     */
    override fun getLabels(type: String): Observable<List<WebIdentityLabel>> =
        apiCall<List<WebIdentityLabel>>("identity.getLabels", "type" to type).toObservable()
}
