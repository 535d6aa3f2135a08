package com.vk.auth.verification.base

import android.os.Parcel
import android.os.Parcelable
import com.vk.auth.screendata.VerificationScreenData
import kotlinx.parcelize.Parcelize

/** What a code-check screen confirms. */
sealed class CheckPresenterInfo : Parcelable {
    /** The access of the session that [satToken] names ([phone] and [isAuth] as the validation was started). */
    @Parcelize
    class Validation(val phone: String?, val isAuth: Boolean, val satToken: String?) : CheckPresenterInfo()

    // The check of a phone's or an e-mail's code ([verificationScreenData]); its fields are kept across a re-creation.
    class SignUp(val verificationScreenData: VerificationScreenData) : CheckPresenterInfo() {
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(verificationScreenData) {
            dest.writeString(sid)
            dest.writeInt(if (canSkip) 1 else 0)
            dest.writeInt(if (isAuth) 1 else 0)
            when (this) {
                is VerificationScreenData.Email -> dest.writeStringArray(arrayOf(email, maskedEmail))
                is VerificationScreenData.Phone -> dest.writeStringArray(arrayOf(phone, formattedPhone, ""))
            }
        }

        companion object CREATOR : Parcelable.Creator<SignUp> {
            override fun createFromParcel(source: Parcel): SignUp {
                val sid = source.readString().orEmpty()
                val canSkip = source.readInt() == 1
                val isAuth = source.readInt() == 1
                val fields = checkNotNull(source.createStringArray())
                return SignUp(
                    if (fields.size == 2) VerificationScreenData.Email(sid, canSkip, fields[0], fields[1], isAuth)
                    else VerificationScreenData.Phone(fields[0], fields[1], sid, canSkip, isAuth)
                )
            }

            override fun newArray(size: Int): Array<SignUp?> = arrayOfNulls(size)
        }
    }

    // The check of [verificationScreenData]'s code by the method that the user chooses; kept as SignUp's fields are
    class MethodSelectorAuth(val verificationScreenData: VerificationScreenData) : CheckPresenterInfo() {
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = SignUp(verificationScreenData).writeToParcel(dest, flags)

        companion object CREATOR : Parcelable.Creator<MethodSelectorAuth> {
            override fun createFromParcel(source: Parcel) = MethodSelectorAuth(SignUp.createFromParcel(source).verificationScreenData)

            override fun newArray(size: Int): Array<MethodSelectorAuth?> = arrayOfNulls(size)
        }
    }
}
