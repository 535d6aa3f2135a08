package com.vk.api.generated.market.dto

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import com.google.gson.annotations.SerializedName as c_2

/**
 * All three fields are non-null with no defaults, so each must be given.
 */
@Parcelize
data class MarketMarketItemRatingDto(
    @c_2("rating")
    val rating: Float,
    @c_2("reviews_count")
    val reviewsCount: Int,
    @c_2("reviews_count_text")
    val reviewsCountText: String
) : Parcelable
