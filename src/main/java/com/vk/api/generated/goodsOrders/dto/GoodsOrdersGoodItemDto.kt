package com.vk.api.generated.goodsOrders.dto

import com.google.gson.annotations.SerializedName

/** A good of an order as the API describes it: its name, description and picture. */
class GoodsOrdersGoodItemDto(
    @SerializedName("title") val title: String,
    @SerializedName("description") val description: String,
    @SerializedName("image_url") val imageUrl: String? = null
)
