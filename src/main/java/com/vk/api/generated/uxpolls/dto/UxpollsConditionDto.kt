/*
 * A poll condition: a question id and an optional list of variant ids. Gson maps it, and Parcelize
 * makes it Parcelable.
 */
package com.vk.api.generated.uxpolls.dto

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class UxpollsConditionDto(
    @SerializedName("question_id")
    val questionId: Int,
    @SerializedName("variant_ids")
    val variantIds: List<Int>? = null
) : Parcelable
