/*
 * Carries a found profile through the Serializer stream: serializeTo writes the four fields in a
 * fixed order, and CREATOR reads them back in that same order.
 */
package com.vk.auth.screendata

import com.vk.core.serialize.Serializer
import com.vk.superapp.api.dto.auth.VkAuthProfileInfo

/**
 * The profile found for [login] at sign-up: [allowRestore] offers the restore, and [silentAuth]
 * signs in without a password through the confirmed phone.
 */
class VkExistingProfileScreenData(
    val login: String,
    val profileInfo: VkAuthProfileInfo,
    val allowRestore: Boolean,
    val silentAuth: Boolean
) : Serializer.StreamParcelable {

    /**
     * This write order must match createFromSerializer's read order, or the booleans and the
     * profile are misread.
     */
    override fun serializeTo(s: Serializer) {
        s.writeString(login)
        s.writeParcelable(profileInfo)
        s.writeBoolean(allowRestore)
        s.writeBoolean(silentAuth)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<VkExistingProfileScreenData>() {
            // A missing login reads back as an empty string, while a missing profile throws.
            override fun createFromSerializer(s: Serializer) = VkExistingProfileScreenData(
                s.readString().orEmpty(),
                s.readParcelable<VkAuthProfileInfo>(VkAuthProfileInfo::class.java.classLoader)!!,
                s.readBoolean(),
                s.readBoolean()
            )

            override fun newArray(size: Int): Array<VkExistingProfileScreenData?> = arrayOfNulls(size)
        }
    }
}
