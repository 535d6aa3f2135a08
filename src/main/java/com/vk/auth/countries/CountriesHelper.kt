package com.vk.auth.countries

import android.content.Context
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.vk.auth.enterphone.choosecountry.Country
import java.util.Locale

/**
 * The countries a phone number or an address may name: each region that the phone metadata knows,
 * named in the device's language. A country's id is its place in the ISO order of the regions.
 */
object CountriesHelper {

    fun getCountries(context: Context): List<Country> {
        val util = PhoneNumberUtil.getInstance()
        val locale = context.resources.configuration.locales[0]
        return util.supportedRegions.sorted().mapIndexed { index, iso ->
            Country(index + 1, util.getCountryCodeForRegion(iso).toString(), iso, Locale("", iso).getDisplayCountry(locale), flagEmoji(iso))
        }.sortedBy { it.name }
    }

    /**
     * The country of the device's locale, else the first of [countries].
     */
    fun getDefaultCountry(context: Context, countries: List<Country>): Country {
        val iso = context.resources.configuration.locales[0].country
        return countries.firstOrNull { it.isoCode.equals(iso, ignoreCase = true) } ?: countries.first()
    }

    private fun flagEmoji(iso: String) =
        String(iso.uppercase().flatMap { Character.toChars(0x1F1E6 + (it - 'A')).toList() }.toCharArray())
}
