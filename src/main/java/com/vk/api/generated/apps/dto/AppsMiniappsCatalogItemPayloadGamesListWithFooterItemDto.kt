/*
 * Couples a game entry with its footer object, read by Gson from the "payload" and "footer" keys,
 * and Parcelable via @Parcelize.
 */
package com.vk.api.generated.apps.dto

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class AppsMiniappsCatalogItemPayloadGamesListWithFooterItemDto(
    @SerializedName("footer")
    val footer: AppsMiniappsCatalogItemPayloadGamesUserStackDto,
    @SerializedName("payload")
    val payload: AppsMiniappsCatalogGameDto
) : Parcelable
