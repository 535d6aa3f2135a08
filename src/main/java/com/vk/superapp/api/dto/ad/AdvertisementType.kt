package com.vk.superapp.api.dto.ad

/** The native ad formats that a mini app asks for ("ad_format"). */
enum class AdvertisementType(val format: String) {
    INTERSTITIAL("interstitial"),
    REWARD("reward");

    companion object {
        fun fromFormat(format: String?): AdvertisementType? = values().firstOrNull { it.format == format }
    }
}
