/*
 * A profile found for a login, holding the name and avatar, that writes itself to a Serializer and
 * reads itself back.
 */
package com.vk.superapp.api.dto.auth

import com.vk.core.serialize.Serializer

/** A profile that the server found for a login: its name and avatar. */
class VkAuthProfileInfo(
    val firstName: String,
    val lastName: String?,
    private val avatarUrl: String?
) : Serializer.StreamParcelable {

    fun getAvatar(): String? = avatarUrl

    /**
     * Joins the non-null name parts with a space and trims the result. For example, "Ann" with a
     * null or empty last name gives "Ann".
     */
    fun getFullName(): String = listOfNotNull(firstName, lastName).joinToString(" ").trim()

    /**
     * Write order is first name, last name, avatar; createFromSerializer reads in the same order.
     * A null first name comes back as an empty string.
     */
    override fun serializeTo(s: Serializer) {
        s.writeString(firstName)
        s.writeString(lastName)
        s.writeString(avatarUrl)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<VkAuthProfileInfo>() {
            override fun createFromSerializer(s: Serializer) = VkAuthProfileInfo(s.readString().orEmpty(), s.readString(), s.readString())

            override fun newArray(size: Int): Array<VkAuthProfileInfo?> = arrayOfNulls(size)
        }
    }
}
