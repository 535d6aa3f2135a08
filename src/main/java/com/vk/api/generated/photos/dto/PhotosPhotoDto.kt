/*
 * A photo by id with an optional album id. Gson maps it, and Parcelize makes it Parcelable.
 */
package com.vk.api.generated.photos.dto

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class PhotosPhotoDto(
    @SerializedName("id")
    val id: Int,
    @SerializedName("album_id")
    val albumId: Int? = null
) : Parcelable
