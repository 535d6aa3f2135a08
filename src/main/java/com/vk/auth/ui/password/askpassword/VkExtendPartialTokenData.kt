/*
 * Holds a partial token, its extend hash and an app id as ask-password data, and writes them
 * through Serializer so CREATOR can rebuild them.
 */
package com.vk.auth.ui.password.askpassword

import com.vk.core.serialize.Serializer

internal class VkExtendPartialTokenData(
        val partialToken: String,
        val extendHash: String,
        val appId: Int
) : VkAskPasswordData() {

    override fun serializeTo(s: Serializer) {
        s.writeString(partialToken)
        s.writeString(extendHash)
        s.writeInt(appId)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<VkExtendPartialTokenData>() {

            // Fields are read in the order serializeTo wrote them, and a null string fails at the
            // !!.
            override fun createFromSerializer(s: Serializer): VkExtendPartialTokenData {
                return VkExtendPartialTokenData(
                        partialToken = s.readString()!!,
                        extendHash = s.readString()!!,
                        appId = s.readInt()
                )
            }

            override fun newArray(size: Int): Array<VkExtendPartialTokenData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
