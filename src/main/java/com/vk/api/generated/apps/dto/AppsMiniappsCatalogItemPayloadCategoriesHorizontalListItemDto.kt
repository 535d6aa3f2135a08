/*
 * Pairs a title with a section id, both non-null strings, filled by Gson from the "title" and
 * "section_id" keys and Parcelable via @Parcelize.
 */
package com.vk.api.generated.apps.dto

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class AppsMiniappsCatalogItemPayloadCategoriesHorizontalListItemDto(
    @SerializedName("title")
    val title: String,
    @SerializedName("section_id")
    val sectionId: String
) : Parcelable
