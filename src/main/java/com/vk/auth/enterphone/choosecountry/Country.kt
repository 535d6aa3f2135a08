package com.vk.auth.enterphone.choosecountry

import com.vk.core.serialize.Serializer

/**
 * A country to pick for a phone number: phoneCode is the dialling code without "+", isoCode the
 * two-letter code that the terms and privacy links take.
 */
data class Country(
    val id: Int,
    val phoneCode: String,
    val isoCode: String,
    val name: String,
    val flagEmoji: String = "",
    val lowercaseName: String = name.lowercase()
) : Serializer.StreamParcelableAdapter() {

    override fun serializeTo(s: Serializer) {
        s.writeInt(id)
        s.writeString(phoneCode)
        s.writeString(isoCode)
        s.writeString(name)
        s.writeString(flagEmoji)
        s.writeString(lowercaseName)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<Country>() {
            override fun createFromSerializer(s: Serializer) =
                Country(s.readInt(), s.readString()!!, s.readString()!!, s.readString()!!, s.readString()!!, s.readString()!!)

            override fun newArray(size: Int) = arrayOfNulls<Country>(size)
        }
    }
}
