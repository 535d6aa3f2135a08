package app.parcel

import android.os.Parcel

/**
 * Reads a packed color value that the parcelizers write as its decimal text.
 */
internal fun Parcel.readULong(): ULong = readString()!!.toULong()
