package com.vk.auth.passkey

import android.os.Parcel
import android.os.Parcelable
import com.vk.auth.passkey.web.PasskeyWebAuthScreen

/**
 * A passkey check of [login] in session [sid]; [alternativeAuth] is offered instead, and
 * [webAuthScreen] is the page that the check falls back to.
 */
class PasskeyCheckInfo(
    val login: String,
    val sid: String,
    val alternativeAuth: PasskeyAlternative,
    val webAuthScreen: PasskeyWebAuthScreen,
    val isPhoneLogin: Boolean
) : Parcelable {
    // What the method selector is asked with: the session, and the login whose other ways it lists
    val authData: String get() = sid
    val requestString: String get() = login

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(login)
        dest.writeString(sid)
        dest.writeString(alternativeAuth.name)
        dest.writeString(webAuthScreen.name)
        dest.writeInt(if (isPhoneLogin) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<PasskeyCheckInfo> {
        override fun createFromParcel(source: Parcel) = PasskeyCheckInfo(
            source.readString()!!,
            source.readString()!!,
            PasskeyAlternative.valueOf(source.readString()!!),
            PasskeyWebAuthScreen.valueOf(source.readString()!!),
            source.readInt() == 1
        )

        override fun newArray(size: Int): Array<PasskeyCheckInfo?> = arrayOfNulls(size)
    }
}
