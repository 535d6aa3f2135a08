/*
 * Parcels the verification methods the SDK runs itself by constant name, so a state passed in a
 * screen's arguments comes back as the same constant.
 */
package com.vk.auth.verification.otp.method_selector.data

import android.os.Parcel
import android.os.Parcelable

/** The verification methods that the SDK runs itself (its name is [value]). */
enum class AdditionalVerificationMethods(val value: String) : VerificationMethodState {
    LIBVERIFY("libverify");

    override fun describeContents(): Int = 0

    /**
     * Writes the constant's name, not [value]; [createFromParcel] reads it back with valueOf,
     * which throws on a null or unknown name.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(name)

    companion object CREATOR : Parcelable.Creator<AdditionalVerificationMethods> {
        override fun createFromParcel(source: Parcel): AdditionalVerificationMethods = valueOf(source.readString()!!)

        override fun newArray(size: Int): Array<AdditionalVerificationMethods?> = arrayOfNulls(size)
    }
}
