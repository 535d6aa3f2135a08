/*
 * Carries the OAuth service, the optional silent-auth data, extra arguments and the goal used for
 * routing, and writes itself through Serializer. serializeTo and CREATOR must keep the same field
 * order, because create reads back exactly what serializeTo wrote. equals, hashCode and toString
 * all cover the same four fields.
 */
package com.vk.auth.oauth

import android.os.Bundle
import com.vk.auth.oauth.vk.VkExternalAuthStartArgument
import com.vk.core.serialize.Serializer
import com.vk.silentauth.SilentAuthInfo

/**
 * oAuthService - an OAuth service
 */
class VkOAuthRouterInfo(
    val oAuthService: VkOAuthService,
    val silentAuthInfo: SilentAuthInfo?,
    val args: Bundle?,
    val goal: VkOAuthGoal
) : Serializer.StreamParcelableAdapter() {

    override fun serializeTo(s: Serializer) {
        // Enums are written by name and read back with valueOf, which throws if the name no longer
        // matches a constant.
        s.writeString(oAuthService.name)
        s.writeParcelable(silentAuthInfo)
        s.writeBundle(args)
        s.writeString(goal.name)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VkOAuthRouterInfo) return false

        if (oAuthService != other.oAuthService) return false
        if (silentAuthInfo != other.silentAuthInfo) return false
        if (args != other.args) return false
        if (goal != other.goal) return false

        return true
    }

    override fun hashCode(): Int {
        var result = oAuthService.hashCode()
        // Combines the fields that equals compares with the usual multiplier of 31. Null fields
        // count as 0.
        result = 31 * result + (silentAuthInfo?.hashCode() ?: 0)
        result = 31 * result + (args?.hashCode() ?: 0)
        result = 31 * result + goal.hashCode()
        return result
    }

    override fun toString(): String {
        return "VkOAuthRouterInfo(oAuthService=$oAuthService, silentAuthInfo=$silentAuthInfo, args=$args, goal=$goal)"
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<VkOAuthRouterInfo>() {
            override fun create(s: Serializer): VkOAuthRouterInfo {
                return VkOAuthRouterInfo(
                    oAuthService = VkOAuthService.valueOf(s.readString()!!),
                    silentAuthInfo = s.readParcelable(SilentAuthInfo::class.java.classLoader),
                    args = s.readBundle(VkExternalAuthStartArgument::class.java.classLoader),
                    goal = VkOAuthGoal.valueOf(s.readString()!!),
                )
            }

            // Returns an all-null array of the requested size, as a parcelable creator must.
            override fun newArray(size: Int): Array<VkOAuthRouterInfo?> = Array(size) { null }
        }
    }
}
