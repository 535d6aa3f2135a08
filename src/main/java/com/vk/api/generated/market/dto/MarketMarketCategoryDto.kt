package com.vk.api.generated.market.dto

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import com.google.gson.annotations.SerializedName

/**
 * @param innerType Inner type of the category
 * @param id Category ID
 * @param name Category name
 * @param isV2 V2 flag of the category
 * @param parent Parent category
 */
@Parcelize
data class MarketMarketCategoryDto(
    @SerializedName("inner_type")
    val innerType: InnerTypeDto,
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("is_v2")
    val isV2: Boolean? = null,
    @SerializedName("parent")
    val parent: MarketMarketCategoryNestedDto? = null
) : Parcelable {
    /**
     * Inner type of the category
     */
    @Parcelize
    enum class InnerTypeDto(private val apiValue: String) : Parcelable {
        /**
         * The annotation and apiValue hold the same text. apiValue is private, so only this enum
         * reads it, and renaming the constant leaves both strings as they are.
         */
        @SerializedName("market_market_category_nested")
        MARKET_MARKET_CATEGORY_NESTED("market_market_category_nested")
    }
}
