package com.vk.api.generated.market.dto

import android.os.Parcelable
import com.vk.api.generated.photos.dto.PhotosPhotoDto
import com.vk.dto.common.id.UserId
import kotlinx.parcelize.Parcelize
import com.google.gson.annotations.SerializedName as c_2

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
    @c_2("id")
    val id: Int,
    @c_2("owner_id")
    val ownerId: UserId,
    @c_2("title")
    val title: String,
    @c_2("count")
    val count: Int,
    @c_2("updated_time")
    val updatedTime: Int,
    @c_2("is_main")
    val isMain: Boolean? = null,
    @c_2("is_hidden")
    val isHidden: Boolean? = null,
    @c_2("photo")
    val photo: PhotosPhotoDto? = null,
    @c_2("type")
    val type: TypeDto? = null,
    @c_2("is_blur_enabled")
    val isBlurEnabled: Boolean? = null,
    @c_2("all_item_ids")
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
        @c_2("0")
        MARKET(0),
        /**
         * MARKET_SERVICES keeps the same pairing, with "1" beside code 1. A new constant should
         * follow it with its own distinct number.
         */
        @c_2("1")
        MARKET_SERVICES(1)
    }
}
