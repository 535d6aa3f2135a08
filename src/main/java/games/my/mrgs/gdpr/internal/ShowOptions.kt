/*
 * Bundles what is needed to show the consent page as a Parcelable: project id, file name,
 * publisher, background colour, the link-handling flag, host and an optional localization.
 * writeToParcel and the parcel constructor must keep the same field order, because Parcel reads
 * values back by position.
 */
package games.my.mrgs.gdpr.internal

import android.os.Parcel
import android.os.Parcelable

internal class ShowOptions(
    val projectId: String,
    val fileName: String,
    val publisher: String,
    val backgroundColor: Int,
    val isExternalLinksInWebViewAllowed: Boolean,
    val host: String?,
    val localization: Localization?,
) : Parcelable {
    /**
     * Reads in the same order that writeToParcel writes. The first three strings must be non-null
     * or checkNotNull throws. host and localization may come back null.
     */
    constructor(parcel: Parcel) : this(
        checkNotNull(parcel.readString()),
        checkNotNull(parcel.readString()),
        checkNotNull(parcel.readString()),
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readParcelable(Localization::class.java.classLoader)
    ) {
    }

    override fun toString(): String {
        return "ShowOptions(" +
                "projectId='$projectId', " +
                "fileName='$fileName', " +
                "publisher='$publisher', " +
                "host='$host', "+
                "backgroundColor=$backgroundColor, " +
                "isExternalLinksInWebViewAllowed=$isExternalLinksInWebViewAllowed, " +
                "localization=$localization"+
                ")"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(projectId)
        parcel.writeString(fileName)
        parcel.writeString(publisher)
        parcel.writeInt(backgroundColor)
        // The boolean is stored as one byte, 1 or 0, and read back as true for any non-zero byte.
        parcel.writeByte(if (isExternalLinksInWebViewAllowed) 1 else 0)
        parcel.writeString(host)
        // writeParcelable accepts null, so a missing localization comes back as null.
        parcel.writeParcelable(localization, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ShowOptions> {
        override fun createFromParcel(parcel: Parcel): ShowOptions {
            return ShowOptions(parcel)
        }

        override fun newArray(size: Int): Array<ShowOptions?> {
            return arrayOfNulls(size)
        }
    }
}
