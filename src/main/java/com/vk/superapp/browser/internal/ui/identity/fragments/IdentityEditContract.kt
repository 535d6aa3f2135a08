package com.vk.superapp.browser.internal.ui.identity.fragments

import android.content.Context
import com.vk.api.sdk.exceptions.VKApiException
import com.vk.superapp.api.dto.identity.WebIdentityCard
import com.vk.superapp.api.dto.identity.WebIdentityLabel

/**
 * The screen that edits one entry of the personal card.
 */
internal interface IdentityEditView {
    val context: Context?
    fun showLabelsLoading()
    fun showLabels(labels: List<WebIdentityLabel>)
    fun showError(error: VKApiException)
    fun onCardSaved(card: WebIdentityCard)
}

/**
 * Saves an entry of the personal card (id 0 adds it) and loads the labels to choose from.
 */
internal interface IdentityEditPresenter {
    fun saveAddress(label: WebIdentityLabel, specifiedAddress: String, countryId: Int, cityId: Int, postalCode: String, addressId: Int)
    fun savePhone(label: WebIdentityLabel, phone: String, phoneId: Int)
    fun saveEmail(label: WebIdentityLabel, email: String, emailId: Int)
    fun loadLabels(type: String, customLabels: ArrayList<WebIdentityLabel>)
}
