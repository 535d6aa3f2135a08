package com.vk.superapp.api.dto.identity

/**
 * An entry of the user's personal card (a phone, an email or an address); id 0 is one not saved yet.
 */
sealed class WebIdentityCard {
    abstract val label: WebIdentityLabel
    abstract val id: Int
}

data class WebIdentityPhone(override val label: WebIdentityLabel, val number: String, override val id: Int) : WebIdentityCard()

data class WebIdentityEmail(override val label: WebIdentityLabel, val email: String, override val id: Int) : WebIdentityCard()

data class WebIdentityAddress(
    override val label: WebIdentityLabel,
    val specifiedAddress: String,
    val postalCode: String,
    val fullAddress: String,
    override val id: Int,
    val cityId: Int,
    val countryId: Int
) : WebIdentityCard()
