/*
 * Carries the data an access check needs through Serializer streams. serializeTo writes the four
 * fields in a fixed order, and CREATOR reads them back in that same order. Reordering one side
 * without the other would mix up the two strings and the two booleans.
 */
package com.vk.auth.verification.checkaccess

import com.vk.core.serialize.Serializer

data class VkCheckAccessRequiredData(
    val satToken: String?,
    val isFullscreen: Boolean,
    val phoneMask: String?,
    val requestAccessFactor: Boolean
) : Serializer.StreamParcelable {

    override fun serializeTo(s: Serializer) {
        s.writeString(satToken)
        s.writeBoolean(isFullscreen)
        s.writeString(phoneMask)
        s.writeBoolean(requestAccessFactor)
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<VkCheckAccessRequiredData> = object : Serializer.Creator<VkCheckAccessRequiredData>() {
            override fun createFromSerializer(s: Serializer): VkCheckAccessRequiredData {
                return VkCheckAccessRequiredData(
                    satToken = s.readString(),
                    isFullscreen = s.readBoolean(),
                    phoneMask = s.readString(),
                    requestAccessFactor = s.readBoolean()
                )
            }

            override fun newArray(size: Int): Array<VkCheckAccessRequiredData?> {
                // The array starts with every slot null, to be filled by the caller.
                return arrayOfNulls(size)
            }
        }
    }
}
