/*
 * Holds one registration funnel element and its string value. It is written to and read from a
 * Serializer stream and compared by both fields.
 */
package com.vk.auth

import com.vk.core.serialize.Serializer
import com.vk.registration.funnels.TrackingElement

class RegistrationTrackingElement(
        val name: TrackingElement.Registration,
        val value: String
) : Serializer.StreamParcelableAdapter() {

    override fun serializeTo(s: Serializer) {
        // The enum is stored by its ordinal, so CREATOR must read an int and then a string in this
        // order. Reordering the enum constants changes what stored data decodes to.
        s.writeInt(name.ordinal)
        s.writeString(value)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RegistrationTrackingElement) return false

        if (name != other.name) return false
        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + value.hashCode()
        return result
    }

    override fun toString(): String {
        return "RegistrationTrackingElement(name=$name, value=$value)"
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<RegistrationTrackingElement> =
                object : Serializer.Creator<RegistrationTrackingElement>() {
                    override fun create(s: Serializer): RegistrationTrackingElement {
                        // An ordinal outside the enum's range throws here.
                        val name = TrackingElement.Registration.values()[s.readInt()]
                        // A null string in the stream throws here rather than yielding an element.
                        val value = s.readString()!!
                        return RegistrationTrackingElement(name, value)
                    }

                    override fun newArray(size: Int) = arrayOfNulls<RegistrationTrackingElement>(size)
                }
    }
}
