package com.vk.auth.ui.fastlogin

import com.vk.auth.main.VkFastLoginModifiedUser
import com.vk.core.serialize.Serializer
import com.vk.dto.common.id.UserId
import com.vk.silentauth.SilentAuthInfo

/**
 * A user handed over for fast login as the fast-login views show it: [info], the name the user changed
 * ([modifiedUser], none if unchanged), the avatar's border colour (0: the view's own) and the icon drawn on
 * the avatar ([selectedIcon], a drawable resource; none for a plain VK user).
 */
class VkSilentAuthUiInfo(
    val info: SilentAuthInfo,
    val modifiedUser: VkFastLoginModifiedUser?,
    val borderColor: Int,
    val selectedIcon: Int?
) : Serializer.StreamParcelableAdapter() {

    val avatarUrl: String? get() = info.photoUrl

    override fun serializeTo(s: Serializer) {
        s.writeString(info.userId.value.toString())
        listOf(info.uuid, info.token, info.expireTime.toString(), info.firstName, info.photo50, info.photo100, info.photo200,
            info.lastName, info.phone, info.serviceInfo, info.providerPackage, info.statParams).forEach(s::writeString)
        s.writeBoolean(modifiedUser != null)
        modifiedUser?.let { s.writeString(it.firstName); s.writeString(it.lastName) }
        s.writeInt(borderColor)
        s.writeNullableInt(selectedIcon)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<VkSilentAuthUiInfo>() {
            override fun createFromSerializer(s: Serializer): VkSilentAuthUiInfo {
                val userId = UserId(s.readString()!!.toLong())
                val info = SilentAuthInfo(userId, s.readString()!!, s.readString()!!, s.readString()!!.toLong(), s.readString()!!,
                    s.readString(), s.readString(), s.readString(), s.readString()!!, s.readString(), s.readString())
                info.providerPackage = s.readString()
                info.statParams = s.readString()
                val modifiedUser = if (s.readBoolean()) VkFastLoginModifiedUser(info, s.readString(), s.readString()) else null
                return VkSilentAuthUiInfo(info, modifiedUser, s.readInt(), s.readNullableInt())
            }

            override fun newArray(size: Int): Array<VkSilentAuthUiInfo?> = arrayOfNulls(size)
        }
    }
}

/** The fast-login users as the loading hands them on. */
typealias VkFastLoginUserInfo = VkSilentAuthUiInfo
