/*
 * An image block: a required list of image containers and an optional style. Parcelize parcels
 * each item with the container's own Parcelable code.
 */
package com.vk.api.generated.superApp.dto

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.vk.api.generated.exploreWidgets.dto.ExploreWidgetsBaseImageContainerDto
import kotlinx.parcelize.Parcelize

@Parcelize
data class SuperAppUniversalWidgetImageBlockDto(
    @SerializedName("items")
    val items: List<ExploreWidgetsBaseImageContainerDto>,
    @SerializedName("style")
    val style: String? = null
) : Parcelable
