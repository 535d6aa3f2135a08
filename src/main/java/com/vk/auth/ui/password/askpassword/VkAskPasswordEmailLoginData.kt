package com.vk.auth.ui.password.askpassword

import com.vk.core.serialize.Serializer

class VkAskPasswordEmailLoginData(login: String, sid: String? = null, private val forcedPassword: String? = null)
    : VkAskPasswordForLoginData(login = login, sid = sid, isPhoneSid = false, user = null) {

    /**
     * Only login, sid and forcedPassword are written; isPhoneSid (false: the session is an
     * email's) and user (null) come back from the constructor.
     */
    override fun serializeTo(s: Serializer) {
        s.writeString(login)
        s.writeString(sid)
        s.writeString(forcedPassword)
    }

    companion object {

        @JvmField
        val CREATOR: Serializer.Creator<VkAskPasswordEmailLoginData> = object :
            Serializer.Creator<VkAskPasswordEmailLoginData>() {
            override fun createFromSerializer(s: Serializer): VkAskPasswordEmailLoginData =
                VkAskPasswordEmailLoginData(s.readString()!!, s.readString(), s.readString())

            override fun newArray(size: Int): Array<VkAskPasswordEmailLoginData?> =
                arrayOfNulls(size)
        }

    }
}
