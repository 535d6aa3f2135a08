/*
 * A games user stack: a required description and an optional user id list. Gson maps it, and
 * Parcelize makes it Parcelable.
 */
package com.vk.api.generated.apps.dto

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class AppsMiniappsCatalogItemPayloadGamesUserStackDto(
    @SerializedName("description")
    val description: String,
    @SerializedName("user_ids")
    val userIds: List<Long>? = null
) : Parcelable
