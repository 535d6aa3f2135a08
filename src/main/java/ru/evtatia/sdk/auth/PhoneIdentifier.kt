package ru.evtatia.sdk.auth

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import ru.evtatia.sdk.auth.api.model.CountryCallingCode

/** A phone number as the user typed it, with the calling code it was typed under. */
@Parcelize
data class PhoneIdentifier(val phone: String, val countryCode: CountryCallingCode) : Parcelable
