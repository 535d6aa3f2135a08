/*
 * A question variant by id and text. Gson maps it, and Parcelize makes it Parcelable.
 */
package com.vk.api.generated.uxpolls.dto

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class UxpollsQuestionVariantDto(
    @SerializedName("id")
    val id: Int,
    @SerializedName("text")
    val text: String
) : Parcelable
