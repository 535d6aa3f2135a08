/*
 * Carries an item's rating, its review count and a text form of that count, mapped by Gson from
 * snake_case keys.
 */
package com.vk.api.generated.market.dto

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import com.google.gson.annotations.SerializedName

@Parcelize
data class MarketMarketItemRatingDto(
    @SerializedName("rating")
    val rating: Float,
    @SerializedName("reviews_count")
    val reviewsCount: Int,
    @SerializedName("reviews_count_text")
    val reviewsCountText: String
) : Parcelable
