/*
 * Holds a silent token, its UUID and the list of provider infos as ask-password data. serializeTo
 * writes them in that order, and CREATOR reads them back the same way to rebuild the object.
 */
package com.vk.auth.ui.password.askpassword

import com.vk.core.serialize.Serializer
import com.vk.silentauth.SilentTokenProviderInfo

internal class VkExtendSilentTokenData(
        val silentToken: String,
        val silentTokenUuid: String,
        val silentTokenProviderInfoItems: List<SilentTokenProviderInfo>
) : VkAskPasswordData() {

    override fun serializeTo(s: Serializer) {
        s.writeString(silentToken)
        s.writeString(silentTokenUuid)
        // The list is written as parcelables, which is why reading needs the
        // SilentTokenProviderInfo class loader.
        s.writeParcelableList(silentTokenProviderInfoItems)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<VkExtendSilentTokenData>() {

            // A missing string or list makes the !! throw.
            override fun createFromSerializer(s: Serializer): VkExtendSilentTokenData {
                return VkExtendSilentTokenData(
                        silentToken = s.readString()!!,
                        silentTokenUuid = s.readString()!!,
                        silentTokenProviderInfoItems = s.readParcelableArrayList<SilentTokenProviderInfo>(SilentTokenProviderInfo::class.java.classLoader)!!
                )
            }

            override fun newArray(size: Int): Array<VkExtendSilentTokenData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
