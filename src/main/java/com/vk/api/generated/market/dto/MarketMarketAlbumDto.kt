package com.vk.api.generated.market.dto

import android.os.Parcelable
import com.vk.api.generated.photos.dto.PhotosPhotoDto
import com.vk.dto.common.id.UserId
import kotlinx.parcelize.Parcelize
import com.google.gson.annotations.SerializedName

/**
 * @param id Album ID
 * @param ownerId Album owner ID
 * @param title Album title
 * @param count Number of items
 * @param updatedTime Time when the album was updated
 * @param isMain `true` if the album is the main one
 * @param isHidden `true` if the album is hidden
 * @param photo Album photo
 * @param type Album type
 * @param isBlurEnabled `true` if blur is enabled for the album
 * @param allItemIds IDs of all items in the album
 */
@Parcelize
data class MarketMarketAlbumDto(
    @SerializedName("id")
    val id: Int,
    @SerializedName("owner_id")
    val ownerId: UserId,
    @SerializedName("title")
    val title: String,
    @SerializedName("count")
    val count: Int,
    @SerializedName("updated_time")
    val updatedTime: Int,
    @SerializedName("is_main")
    val isMain: Boolean? = null,
    @SerializedName("is_hidden")
    val isHidden: Boolean? = null,
    @SerializedName("photo")
    val photo: PhotosPhotoDto? = null,
    @SerializedName("type")
    val type: TypeDto? = null,
    @SerializedName("is_blur_enabled")
    val isBlurEnabled: Boolean? = null,
    @SerializedName("all_item_ids")
    val allItemIds: List<Int>? = null
) : Parcelable {
    /**
     * Album type
     */
    @Parcelize
    enum class TypeDto(val code: Int) : Parcelable {
        /**
         * MARKET's annotation string "0" and its code 0 hold the same value, so change them
         * together or the two will disagree.
         */
        @SerializedName("0")
        MARKET(0),
        /**
         * MARKET_SERVICES keeps the same pairing, with "1" beside code 1. A new constant should
         * follow it with its own distinct number.
         */
        @SerializedName("1")
        MARKET_SERVICES(1)
    }
}
