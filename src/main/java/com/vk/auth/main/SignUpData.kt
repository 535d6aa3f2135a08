/*
 * Carries a new user's sign-up phone and names through a Parcel, so they can travel in a Bundle or
 * Intent.
 */
package com.vk.auth.main

import android.os.Parcel
import android.os.Parcelable

/**
 * What a new user gave at sign-up.
 */
class SignUpData(val phone: String?, val firstName: String?, val lastName: String?) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(phone)
        dest.writeString(firstName)
        dest.writeString(lastName)
    }

    companion object CREATOR : Parcelable.Creator<SignUpData> {
        /**
         * Reads back in writeToParcel's order (phone, first, last name); changing either order
         * swaps fields, and nulls stay null.
         */
        override fun createFromParcel(source: Parcel) = SignUpData(source.readString(), source.readString(), source.readString())

        override fun newArray(size: Int): Array<SignUpData?> = arrayOfNulls(size)
    }
}
