/*
 * Holds one picture in several sizes and picks a size by the width asked for. It writes itself to
 * an Android Parcel and reads itself back; WebImageSize does the same for each size.
 */
package com.vk.superapp.api.dto.app

import android.os.Parcel
import android.os.Parcelable

/**
 * One picture in several sizes.
 */
class WebImage(val images: List<WebImageSize>) : Parcelable {

    /** The smallest size at least [width] wide, else the widest; null when there is none. */
    fun getImageByWidth(width: Int): WebImageSize? =
        images.filter { it.width >= width }.minByOrNull { it.width } ?: images.maxByOrNull { it.width }

    /**
     * Same result as getImageByWidth. With sizes 50, 100 and 200, a width of 80 gives 100 and a
     * width of 300 gives 200.
     */
    fun findImageByWidth(width: Int): WebImageSize? = getImageByWidth(width)

    /** The widest size; null when there is none. */
    val maxSize: WebImageSize? get() = images.maxByOrNull { it.width }

    /**
     * Writes the sizes as a typed list; createFromParcel reads them back with WebImageSize's
     * creator.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeTypedList(images)

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<WebImage> {
        override fun createFromParcel(source: Parcel) = WebImage(source.createTypedArrayList(WebImageSize)!!)

        override fun newArray(size: Int) = arrayOfNulls<WebImage>(size)
    }
}

class WebImageSize(val url: String, val width: Int, val height: Int) : Parcelable {

    /**
     * Fields go out as url, width, height; createFromParcel reads them in that order, so the two
     * must change together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeInt(width)
        dest.writeInt(height)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<WebImageSize> {
        override fun createFromParcel(source: Parcel) = WebImageSize(source.readString()!!, source.readInt(), source.readInt())

        override fun newArray(size: Int) = arrayOfNulls<WebImageSize>(size)
    }
}
