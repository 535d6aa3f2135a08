package ru.evtatia.sdk.auth.phone.enter

import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.model.CountryCallingCode

/** What the phone step holds: nothing yet, a country and a phone, a country alone, or a new country. */
sealed interface PhoneEnterState
data object IdleState : PhoneEnterState
data class CountryInputState(val countryCallingCode: CountryCallingCode, val phone: String) : PhoneEnterState
data class CountryOnlyState(val countryCallingCode: CountryCallingCode) : PhoneEnterState
data class CountryChangedState(val country: SelectedCountry) : PhoneEnterState

/** The country the user picked. */
data class SelectedCountry(val code: CountryCallingCode)

/** Actions of the phone step. */
data class PhoneEnterStarted(val countryCallingCodes: List<CountryCallingCode>, val countryCode: String?, val phone: String?)
data class PhoneSubmitted(val processId: String, val phone: String, val expireAt: OffsetDateTime?, val processType: ProcessType)
data class CountrySelected(val code: CountryCallingCode)
data object CountryPickerDismissed
data object BackPressed
data object PhoneHelpClicked
data object IdentificationInfoClosed
data class ConfirmResultReceived(val processId: String)
