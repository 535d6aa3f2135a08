package com.vk.auth.api.models

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.dto.auth.VkAuthCredentials

/**
 * A finished sign-in: the user's access token, its secret and lifetime, the token that renews it,
 * and the login and password it was made with, where the user typed them.
 */
class AuthResult(
    val accessToken: String,
    val secret: String,
    val userId: UserId,
    val expiresInSec: Int = 0,
    val refreshToken: String? = null,
    val credentials: VkAuthCredentials? = null,
    // What the sign-in's start handed on (the multi-account switcher's entry point)
    val extras: Bundle? = null
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(accessToken)
        dest.writeString(secret)
        dest.writeLong(userId.value)
        dest.writeInt(expiresInSec)
        dest.writeString(refreshToken)
        dest.writeString(credentials?.login)
        dest.writeString(credentials?.password)
        dest.writeBundle(extras)
    }

    companion object CREATOR : Parcelable.Creator<AuthResult> {
        override fun createFromParcel(source: Parcel): AuthResult = AuthResult(
            source.readString()!!,
            source.readString()!!,
            UserId(source.readLong()),
            source.readInt(),
            source.readString(),
            source.readString().let { login -> source.readString().let { password -> login?.let { VkAuthCredentials(it, password) } } },
            source.readBundle(AuthResult::class.java.classLoader)
        )

        override fun newArray(size: Int): Array<AuthResult?> = arrayOfNulls(size)
    }
}
