/*
 * Holds the session id and user for the ask-password screen and turns them into Serializer data.
 * serializeTo writes sid then user, and CREATOR reads them back in that same order to rebuild the
 * object through its constructor.
 */
package com.vk.auth.ui.password.askpassword

import android.os.Parcelable

import com.vk.core.serialize.Serializer

/**
 * Only sid and user are serialized, so login is always empty and isPhoneSid always false, both
 * before and after restoring.
 */
internal class VkAskPasswordSATLoginData(sid: String?, user: VkAskPasswordData.User) : VkAskPasswordForLoginData(login = "", sid, isPhoneSid = false, user) {

    override fun serializeTo(s: Serializer) {
        s.writeString(sid)
        s.writeParcelable(user)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<VkAskPasswordSATLoginData>() {

            override fun createFromSerializer(s: Serializer): VkAskPasswordSATLoginData {
                val sid = s.readString()
                // The !! makes restoring fail when no user was stored, since the constructor takes
                // a non-null user.
                val parcelable: Parcelable = s.readParcelable(VkAskPasswordData.User::class.java.classLoader)!!
                val user = parcelable as VkAskPasswordData.User
                return VkAskPasswordSATLoginData(sid, user)
            }

            override fun newArray(size: Int): Array<VkAskPasswordSATLoginData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
