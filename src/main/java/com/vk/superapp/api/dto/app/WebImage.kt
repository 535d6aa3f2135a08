package com.vk.superapp.api.dto.app

/**
 * One picture in several sizes.
 */
class WebImage(val images: List<WebImageSize>) {

    /** The smallest size at least [width] wide, else the widest; null when there is none. */
    fun getImageByWidth(width: Int): WebImageSize? =
        images.filter { it.width >= width }.minByOrNull { it.width } ?: images.maxByOrNull { it.width }
}

class WebImageSize(val url: String, val width: Int, val height: Int)
