/*
 * Parcels the server-named verification methods by constant name. The mappers compare against the
 * lowercase [value], and code checks send it, but the parcel holds only the name.
 */
package com.vk.auth.verification.otp.method_selector.data

import android.os.Parcel
import android.os.Parcelable

/** The verification methods that the server names (its name is [value]). */
enum class VerificationMethodTypes(val value: String) : VerificationMethodState {
    CALLRESET("callreset"), CODEGEN("codegen"), EMAIL("email"), PUSH("push"), SMS("sms"),
    RESERVE_CODE("reserve_code"), PASSWORD("password"), PASSKEY("passkey");

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(name)

    companion object CREATOR : Parcelable.Creator<VerificationMethodTypes> {
        // Reads back the constant name: a null string fails at !!, and an unknown one makes
        // valueOf throw.
        override fun createFromParcel(source: Parcel): VerificationMethodTypes = valueOf(source.readString()!!)

        override fun newArray(size: Int): Array<VerificationMethodTypes?> = arrayOfNulls(size)
    }
}
