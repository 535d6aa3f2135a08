/*
 * One catalog game: Gson fills it from app_id and title, and Parcelize makes it Parcelable.
 */
package com.vk.api.generated.apps.dto

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class AppsMiniappsCatalogGameDto(
    @SerializedName("app_id")
    val appId: Long,
    @SerializedName("title")
    val title: String? = null
) : Parcelable
