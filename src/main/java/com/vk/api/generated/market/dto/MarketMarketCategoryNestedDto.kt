/*
 * A market category by id and name whose parent is the same type, so Gson and Parcelize both
 * recurse up the chain until a null parent.
 */
package com.vk.api.generated.market.dto

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class MarketMarketCategoryNestedDto(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("parent")
    val parent: MarketMarketCategoryNestedDto? = null
) : Parcelable
