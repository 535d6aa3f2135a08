/*
 * Wraps a Parcel with typed read and write calls that must run in the same order on both sides,
 * because the Parcel carries no field names. Booleans travel as the ints 1 or 0. Nullable ints and
 * lists write a marker before their value, so each reader has to mirror its writer exactly.
 */
package com.vk.core.serialize

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

/**
 * Writes and reads values in order over a Parcel, so a class that implements StreamParcelable is
 * Parcelable through its serializeTo and its Creator.
 */
class Serializer(private val parcel: Parcel) {

    interface StreamParcelable : Parcelable {
        fun serializeTo(s: Serializer)

        override fun describeContents(): Int = 0

        /**
         * Ignores the flags and writes through a new Serializer over dest.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = serializeTo(Serializer(dest))
    }

    abstract class StreamParcelableAdapter : StreamParcelable

    /**
     * A creator overrides either createFromSerializer or create; each defaults to the other.
     */
    abstract class Creator<T> : Parcelable.Creator<T> {
        /**
         * A subclass has to override at least one of these two, or each keeps calling the other
         * without end.
         */
        open fun createFromSerializer(s: Serializer): T = create(s)

        open fun create(s: Serializer): T = createFromSerializer(s)

        override fun createFromParcel(source: Parcel): T = createFromSerializer(Serializer(source))
    }

    fun writeString(value: String?) = parcel.writeString(value)

    fun readString(): String? = parcel.readString()

    fun writeInt(value: Int) = parcel.writeInt(value)

    fun readInt(): Int = parcel.readInt()

    fun writeBoolean(value: Boolean) = parcel.writeInt(if (value) 1 else 0)

    fun readBoolean(): Boolean = parcel.readInt() != 0

    fun writeNullableInt(value: Int?) {
        // Null writes only the false flag. The Int 5 writes 1 and then 5.
        writeBoolean(value != null)
        if (value != null) parcel.writeInt(value)
    }

    fun readNullableInt(): Int? = if (readBoolean()) parcel.readInt() else null

    fun writeBundle(value: Bundle?) = parcel.writeBundle(value)

    fun readBundle(loader: ClassLoader?): Bundle? = parcel.readBundle(loader)

    fun writeParcelable(value: Parcelable?) = parcel.writeParcelable(value, 0)

    @Suppress("DEPRECATION")
    fun <T : Parcelable> readParcelable(loader: ClassLoader?): T? = parcel.readParcelable(loader)

    fun writeParcelableList(values: List<Parcelable>?) {
        // -1 marks a null list, so an empty list (size 0) and null read back differently.
        parcel.writeInt(values?.size ?: -1)
        values?.forEach { writeParcelable(it) }
    }

    fun <T : Parcelable> readParcelableArrayList(loader: ClassLoader?): ArrayList<T>? {
        val size = parcel.readInt()
        if (size < 0) return null
        // Each element is read with !!, so a null element written into the list throws here.
        return ArrayList<T>(size).apply { repeat(size) { add(readParcelable<T>(loader)!!) } }
    }

    fun <T : Parcelable> readParcelableList(loader: ClassLoader?): List<T>? = readParcelableArrayList(loader)
}
