/*
 * Holds a session id and an optional user as ask-password data, written through Serializer in the
 * order sid, user and rebuilt by CREATOR in that order.
 */
package com.vk.auth.ui.password.askpassword

import com.vk.core.serialize.Serializer

internal class VkcMigrationPasswordForLoginData(
        val sid: String,
        val user: VkAskPasswordData.User?
) : VkAskPasswordData() {

    override fun serializeTo(s: Serializer) {
        s.writeString(sid)
        s.writeParcelable(user)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<VkcMigrationPasswordForLoginData>() {

            // Unlike the SAT data, the user is read as nullable, so data without a user still
            // restores; only a null sid makes the !! throw.
            override fun createFromSerializer(s: Serializer): VkcMigrationPasswordForLoginData {
                return VkcMigrationPasswordForLoginData(
                        sid = s.readString()!!,
                        user = s.readParcelable(VkAskPasswordData.User::class.java.classLoader) as VkAskPasswordData.User?,
                )
            }

            override fun newArray(size: Int): Array<VkcMigrationPasswordForLoginData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
