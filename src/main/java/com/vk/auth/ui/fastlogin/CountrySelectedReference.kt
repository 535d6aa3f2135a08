/*
 * Adapts the presenter's onCountrySelected into a one-argument function that passes each chosen
 * Country straight through.
 */
package com.vk.auth.ui.fastlogin

import com.vk.auth.enterphone.choosecountry.Country

internal class CountrySelectedReference(private val receiver: VkFastLoginPresenter) : Function1<Country, Unit> {
    override fun invoke(country: Country) {
        receiver.onCountrySelected(country)
    }
}
