/*
 * Holds three optional user fields and makes them stream-parcelable: serializeTo writes the three
 * strings, and CREATOR rebuilds an instance by reading them back in the same order.
 */
package com.vk.auth.ui.fastlogin

import com.vk.core.serialize.Serializer

/**
 * Optional user data for fast login: full name, phone and avatar URL.
 */
data class VkFastLoginNoNeedDataUserInfo(
    val fullName: String?,
    val phone: String?,
    val avatarUrl: String?
) : Serializer.StreamParcelableAdapter() {

    /**
     * The write order fullName, phone, avatarUrl must match the read order in
     * createFromSerializer; reordering either side swaps fields without any error.
     */
    override fun serializeTo(s: Serializer) {
        s.writeString(fullName)
        s.writeString(phone)
        s.writeString(avatarUrl)
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<VkFastLoginNoNeedDataUserInfo> = object : Serializer.Creator<VkFastLoginNoNeedDataUserInfo>() {
            override fun createFromSerializer(s: Serializer): VkFastLoginNoNeedDataUserInfo {
                return VkFastLoginNoNeedDataUserInfo(
                    fullName = s.readString(),
                    phone = s.readString(),
                    avatarUrl = s.readString()
                )
            }

            // Returns an array of nulls of the requested size for the caller to fill.
            override fun newArray(size: Int): Array<VkFastLoginNoNeedDataUserInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
