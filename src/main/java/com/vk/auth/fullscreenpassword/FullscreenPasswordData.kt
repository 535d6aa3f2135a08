/*
 * Carries the login, whether it is a phone number, an optional sid and the confirm-another-way
 * flag to the fullscreen password screen, writing them to a Serializer and reading them back
 * through CREATOR.
 */
package com.vk.auth.fullscreenpassword

import com.vk.core.serialize.Serializer

class FullscreenPasswordData(
    val login: String,
    val isLoginPhone: Boolean,
    val sid: String?,
    val confirmAnotherWay: Boolean
) : Serializer.StreamParcelable {

    override fun serializeTo(s: Serializer) {
        s.writeString(login)
        s.writeBoolean(isLoginPhone)
        s.writeString(sid)
        s.writeBoolean(confirmAnotherWay)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<FullscreenPasswordData>() {
            // Values are read in exactly the order serializeTo writes them, so changing one order
            // without the other breaks restoring.
            override fun createFromSerializer(s: Serializer): FullscreenPasswordData {
                return FullscreenPasswordData(
                    s.readString()!!,
                    s.readBoolean(),
                    s.readString(),
                    s.readBoolean(),
                )
            }

            override fun newArray(size: Int): Array<FullscreenPasswordData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
