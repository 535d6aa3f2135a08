package com.vk.registration.funnels

import com.vk.stat.sak.scheme.SchemeStatSak.RegistrationFieldItem

/**
 * Screen elements whose values the funnel reports, each under its field name.
 */
object TrackingElement {
    enum class Registration(val fieldName: RegistrationFieldItem.Name) {
        CAPTCHA(RegistrationFieldItem.Name.CAPTCHA),
        PHONE_NUMBER(RegistrationFieldItem.Name.PHONE_NUMBER),
        PASSWORD(RegistrationFieldItem.Name.PASSWORD),
        // The phone screen's country
        SELECT_COUNTRY_NAME(RegistrationFieldItem.Name.SELECT_COUNTRY_NAME)
    }
}

/**
 * Reads each element's value now and makes it a field.
 */
fun List<Pair<TrackingElement.Registration, () -> Any>>.toRegistrationFields(): ArrayList<RegistrationFieldItem> =
    mapTo(ArrayList()) { (element, value) -> RegistrationFieldItem(element.fieldName, "", "", value().toString()) }

fun List<Pair<TrackingElement.Registration, () -> Any>>.toRegistrationFieldItems(): ArrayList<RegistrationFieldItem> = toRegistrationFields()

// The name the phone screen calls it by
fun List<Pair<TrackingElement.Registration, () -> String>>.toTrackingFields(): ArrayList<RegistrationFieldItem> = toRegistrationFields()

/** A flag as the funnel's fields carry it: "1" or "0". */
fun Boolean.toStatValue(): String = if (this) "1" else "0"

fun RegistrationFieldItem.toFieldList(): ArrayList<RegistrationFieldItem> = arrayListOf(this)

/**
 * The values typed into the elements of the current screen; cleared when the funnel starts over.
 */
object RegistrationElementsTracker {
    private val values = LinkedHashMap<TrackingElement.Registration, String>()

    fun track(element: TrackingElement.Registration, value: String) = synchronized(values) {
        values[element] = value
    }

    fun reset() = synchronized(values) { values.clear() }
}
