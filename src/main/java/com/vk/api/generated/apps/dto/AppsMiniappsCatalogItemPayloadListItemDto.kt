/*
 * Holds a list entry's title and section id with an optional logo and colors, filled by Gson and
 * Parcelable.
 */
package com.vk.api.generated.apps.dto

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.vk.api.generated.exploreWidgets.dto.ExploreWidgetsBaseImageContainerDto
import kotlinx.parcelize.Parcelize

@Parcelize
data class AppsMiniappsCatalogItemPayloadListItemDto(
    @SerializedName("title")
    val title: String,
    @SerializedName("section_id")
    val sectionId: String,
    @SerializedName("logo")
    val logo: ExploreWidgetsBaseImageContainerDto?,
    @SerializedName("colors")
    val colors: List<String>?
) : Parcelable
