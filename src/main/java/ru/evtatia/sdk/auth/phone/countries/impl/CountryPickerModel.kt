package ru.evtatia.sdk.auth.phone.countries.impl

import ru.evtatia.sdk.auth.api.model.CountryCallingCode

/** The countries the picker offers, as "+code (country)" lines. */
class CountryPickerModel(val countryCallingCodes: List<CountryCallingCode>) {
    fun label(code: CountryCallingCode) = "+${code.callingCode} (${code.countryCode})"
}
