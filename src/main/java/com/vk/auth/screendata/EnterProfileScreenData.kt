/*
 * Carries the profile fields a sign-up screen asks for and passes them through Serializer streams.
 * writeToStream writes the name type's enum name and then four booleans. CREATOR.createFromStream
 * reads them back in that same order, so the two lists must be changed together.
 */
package com.vk.auth.screendata

import com.vk.auth.entername.RequiredNameType
import com.vk.core.serialize.Serializer
import java.util.Locale

data class EnterProfileScreenData(
    val requiredNameType: RequiredNameType,
    val needGender: Boolean,
    val needBirthday: Boolean,
    val isAdditionalSignUp: Boolean,
    private val areFieldsEditable: Boolean
) : Serializer.StreamParcelableAdapter() {

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<EnterProfileScreenData> = object : Serializer.Creator<EnterProfileScreenData>() {
            override fun createFromStream(s: Serializer): EnterProfileScreenData {
                // Unknown or missing type names resolve to null and then fail the non-null check
                val typeName = s.readString()
                val requiredNameType = if (typeName != null) {
                    try {
                        // Uppercasing with Locale.US makes the lookup ignore the device locale, so
                        // the exact constant names written by writeToStream still match.
                        RequiredNameType.valueOf(typeName.uppercase(Locale.US))
                    } catch (e: IllegalArgumentException) {
                        null
                    }
                } else {
                    null
                }
                // The booleans are read by position, so this order must match the write order in
                // writeToStream.
                return EnterProfileScreenData(
                    requiredNameType   = requiredNameType!!,
                    needGender         = s.readBoolean(),
                    needBirthday       = s.readBoolean(),
                    isAdditionalSignUp = s.readBoolean(),
                    areFieldsEditable  = s.readBoolean()
                )
            }

            override fun newArray(size: Int): Array<EnterProfileScreenData?> = arrayOfNulls(size)
        }
    }

    override fun writeToStream(s: Serializer) {
        s.writeString(requiredNameType.name)
        s.writeBoolean(needGender)
        s.writeBoolean(needBirthday)
        s.writeBoolean(isAdditionalSignUp)
        // areFieldsEditable is private but is still written last, so its value is kept through the
        // round trip.
        s.writeBoolean(areFieldsEditable)
    }
}
