/*
 * Sealed parent of the payloads the password activity reads from its intent. The nested User
 * carries optional display details for the prompt.
 */
package com.vk.auth.ui.password.askpassword

import com.vk.core.serialize.Serializer

sealed class VkAskPasswordData : Serializer.StreamParcelableAdapter() {

    class User(
        val fullName: String?,
        val phone: String?,
        val avatar: String?
    ) : Serializer.StreamParcelableAdapter() {
        /**
         * The write order (fullName, phone, avatar) must match the read order in
         * createFromSerializer, or the fields come back swapped.
         */
        override fun serializeTo(s: Serializer) {
            s.writeString(fullName)
            s.writeString(phone)
            s.writeString(avatar)
        }

        companion object {

            @JvmField
            val CREATOR: Serializer.Creator<User> = object :
                Serializer.Creator<User>() {
                override fun createFromSerializer(s: Serializer): User =
                    User(s.readString(), s.readString(), s.readString())

                override fun newArray(size: Int): Array<User?> = arrayOfNulls(size)
            }

        }
    }
}
