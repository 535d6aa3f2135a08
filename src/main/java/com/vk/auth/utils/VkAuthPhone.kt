/*
 * Holds a phone split into its country and its local part, and builds the full international
 * string from them. It serializes the country followed by the local part, and CREATOR reads them
 * back in that order.
 */
package com.vk.auth.utils

import com.vk.auth.enterphone.choosecountry.Country
import com.vk.core.serialize.Serializer

data class VkAuthPhone(
    val country: Country,
    var phoneWithoutCode: String
) : Serializer.StreamParcelableAdapter() {

    /**
     * Uses the current phoneWithoutCode, which is mutable; with phoneCode "7" and "9001234567" the
     * result is "+79001234567".
     */
    fun getFullPhone(): String {
        return composePhone(country, phoneWithoutCode)
    }

    override fun serializeTo(s: Serializer) {
        s.writeParcelable(country)
        s.writeString(phoneWithoutCode)
    }

    companion object {

        @JvmField
        val CREATOR: Serializer.Creator<VkAuthPhone> = object : Serializer.Creator<VkAuthPhone>() {
            override fun createFromSerializer(s: Serializer): VkAuthPhone {
                return VkAuthPhone(
                    country = s.readParcelable<Country>(Country::class.java.classLoader)!!,
                    phoneWithoutCode = s.readString()!!
                )
            }

            override fun newArray(size: Int): Array<VkAuthPhone?> {
                return arrayOfNulls(size)
            }
        }

        fun getCountryCode(country: Country): String {
            return "+${country.phoneCode}"
        }

        fun composePhone(country: Country, phoneWithoutCode: String): String {
            return "${getCountryCode(country)}$phoneWithoutCode"
        }
    }

}
